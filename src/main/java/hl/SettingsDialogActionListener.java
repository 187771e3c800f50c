/*
 * Runs the action a settings confirmation dialog was built for, chosen by mode. Mode 0 opens the
 * donation page, mode 1 clears the app's user data, mode 2 signs out, and any other mode clears
 * search history. Results are reported through the fragment's showMessage or, for sign-out,
 * through SignInResultListener once the task completes.
 */
package hl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.firebase.ui.auth.AuthUI;

import me.obratix.obratix.ui.settings.SettingsFragment;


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
        // The service name "activity" is the key for ActivityManager, which the next line casts
        // to.
        Object systemService = this.fragment.requireContext().getSystemService("activity");
        ((ActivityManager) systemService).clearApplicationUserData();
        this.fragment.showMessage("App data successfully cleared");
        return;
      case 2:
        Context requireContext = this.fragment.requireContext();
        // SignInResultListener is reached when the sign-out task completes.
        AuthUI.getInstance().signOut(requireContext).addOnCompleteListener(new SignInResultListener(this.fragment));
        return;
      default:
        // The authority and mode given here must match those of the provider that stored the
        // queries, or clearHistory will not reach them.
        new SearchRecentSuggestions(this.fragment.requireContext(), "me.obratix.obratix.helpers.RecentQueriesProviders", 1).clearHistory();
        // The search screen's own history ("recent_searches") is cleared too.
        this.fragment.requireContext().getSharedPreferences("auto_recent_searches", Context.MODE_PRIVATE).edit().remove("recent_searches").apply();
        this.fragment.showMessage("Search history cleared");
        return;
    }
  }
}
