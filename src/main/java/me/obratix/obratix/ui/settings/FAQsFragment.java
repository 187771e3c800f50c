package me.obratix.obratix.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ui.binding.DualWebViewBinding;

import errors.ErrorReporter;

import app.host.FragmentHost;

import app.dispatch3.FragmentMenuProvider;

import me.obratix.obratix.R;

import navigation.NavHelper;

import v1.ActivityContext;
import v1.ListenerHolder;

import hl.ExternalLinkWebViewClient;

public final class FAQsFragment extends ListenerHolder {
    public DualWebViewBinding binding;



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
        // The layout root is the WebView itself, so both binding fields refer to the same view.
        if (rootView != null) {
            WebView webView = (WebView) rootView;
            this.binding = new DualWebViewBinding(webView, webView, 0);
            return webView;
        } else {
            // Reached only if ErrorReporter.fail returns.
            ErrorReporter.fail("rootView");
            return null;
        }
    }

    @Override
    public final void onDestroyView() {
        this.superCalled = true;
        // Cleared so the WebView is not held after its view is destroyed. onViewCreated reads it.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(Bundle savedInstanceState, View view) {
        ActivityContext activity = this.getHostActivity();
        NavHelper navHelper = ((FragmentHost) activity).getNavHelper();
        if (navHelper != null) {
            navHelper.setTitle("FAQs");
            navHelper.setElevation(0.0F);
            navHelper.setHomeAsUpEnabled(true);
        }

        // The menu provider is tied to the view's owner, not to the fragment.
        this.requireHostActivity().addMenuProvider(new FragmentMenuProvider(2, this), this.getViewOwner());
        WebView webView = binding.secondaryWebView;
        // The client is set before loading so that it handles the first navigation.
        webView.setWebViewClient(new ExternalLinkWebViewClient(0));
        webView.loadUrl("https://help-pages.example/faqs.html");
    }

}
