package hl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.SearchRecentSuggestions;
import android.util.Log;

import app.runnables.SwitchCallback;

import app.dispatch.DelegateHolder;

import app.auth.ui.AuthProvider;

import com.google.android.gms.tasks.TaskCompletionSource;

import ed.AuthHolder;

import app.render.ProviderLocator;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.obratix.obratix.ui.settings.SettingsFragment;

import t9.GoogleApiAvailability;
import t9.GooglePlayServices;

import v0.ClearCredentialRequest;
import v0.CredentialProvider;
import v0.CredentialsHelper;

import w0.ErrorResult;

/**
 * Positive-button actions for the settings dialogs. Mode 0 opens the support page, 1 clears app
 * data, 2 signs out, and any other mode clears search history.
 */
public final class SettingsDialogActionListener implements DialogInterface.OnClickListener {
  public final int mode;
  public final SettingsFragment fragment;

  public SettingsDialogActionListener(SettingsFragment settingsFragment, int i) {
    this.mode = i;
    this.fragment = settingsFragment;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialogInterface, int i) {
    switch (this.mode) {
      case 0:
        this.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://donate.example/support")));
        return;
      case 1:
        Object systemService = this.fragment.requireContext().getSystemService("activity");
        ((ActivityManager) systemService).clearApplicationUserData();
        this.fragment.showMessage("App data successfully cleared");
        return;
      case 2:
        Set supportedProviders = AuthProvider.SUPPORTED_PROVIDERS;
        AuthProvider forAuth = AuthProvider.forAuth(AuthHolder.instance());
        Context requireContext = this.fragment.requireContext();
        // If Play services are unavailable, only a warning is logged and sign-out continues.
        if (GoogleApiAvailability.INSTANCE.isGooglePlayServicesAvailable(requireContext, GooglePlayServices.VERSION) != 0) {
            Log.w("AuthUI", "Google Play services not available during signOut");
        }
        AuthProvider.signOut();
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        ClearCredentialRequest clearCredentialRequest = new ClearCredentialRequest();
        CredentialsHelper credentialsHelper = new CredentialsHelper(requireContext);
        final CancellationSignal cancellationSignal = new CancellationSignal();
        final DelegateHolder delegateHolder = new DelegateHolder(taskCompletionSource, 5);
        final CredentialProvider findCredentialProvider = ProviderLocator.find(new ProviderLocator(requireContext));
        // Without a credential provider the task fails with a configuration error. continueWith
        // still runs on failure, so SignInResultListener is reached either way.
        if (findCredentialProvider == null) {
            delegateHolder.onFailure(new ErrorResult("clearCredentialStateAsync no provider dependencies found - please ensure the desired provider dependencies are added", "androidx.credentials.TYPE_CLEAR_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION"));
        } else {
            findCredentialProvider.onClearCredential(clearCredentialRequest, cancellationSignal, newSingleThreadExecutor, delegateHolder);
        }
        taskCompletionSource.getTask().continueWith(new SwitchCallback(forAuth, 11)).addOnCompleteListener(new SignInResultListener(this.fragment));
        return;
      default:
        // The authority and the mode value must match those used when queries were saved, or the
        // wrong history is cleared.
        new SearchRecentSuggestions(this.fragment.requireContext(), "me.obratix.obratix.helpers.RecentQueriesProviders", 1).clearHistory();
        this.fragment.showMessage("Search history cleared");
        return;
    }
  }
}
