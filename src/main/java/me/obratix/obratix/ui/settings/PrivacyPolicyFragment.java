/*
 * Shows the privacy policy page in a WebView that is the layout's root, with a titled action bar
 * and an up arrow. onCreateView wraps the WebView in a binding, and onViewCreated configures the
 * action bar, registers the menu provider and loads the page. onDestroyView drops the binding.
 */
package me.obratix.obratix.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.binding.DualWebViewBinding;

import app.dispatch3.FragmentMenuProvider;

import me.obratix.obratix.R;

import hl.ExternalLinkWebViewClient;

public final class PrivacyPolicyFragment extends Fragment {
    public DualWebViewBinding binding;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        if (rootView != null) {
            WebView webView = (WebView) rootView;
            // The same WebView is passed as both binding views, so secondaryWebView refers to the
            // root itself.
            this.binding = new DualWebViewBinding(webView, webView, 1);
            return webView;
        } else {
            throw new NullPointerException("Missing required view: rootView");
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = this.requireActivity();
        ActionBar navHelper = ((AppCompatActivity) activity).getSupportActionBar();
        if (navHelper != null) {
            navHelper.setTitle("Privacy Policy");
            navHelper.setElevation(0.0F);
            navHelper.setDisplayHomeAsUpEnabled(true);
        }

        // The provider is registered against the view lifecycle owner, so it is removed when the
        // view is destroyed and is not added again when the user returns.
        this.requireActivity().addMenuProvider(new FragmentMenuProvider(3, this), this.getViewLifecycleOwner());
        WebView webView = binding.secondaryWebView;
        webView.setWebViewClient(new ExternalLinkWebViewClient(1));
        webView.loadUrl("https://help-pages.example/privacy-policy.html");
    }


}
