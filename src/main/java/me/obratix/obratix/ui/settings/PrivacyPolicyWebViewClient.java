/*
 * Keeps policy navigation inside the WebView: every link the page follows is loaded into the same
 * view, and returning true stops the default handling.
 */
package me.obratix.obratix.ui.settings;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PrivacyPolicyWebViewClient extends WebViewClient {
    PrivacyPolicyWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (view != null) {
            view.loadUrl(String.valueOf(request == null ? null : request.getUrl()));
        }
        return true;
    }
}
