/*
 * Keeps navigation inside the WebView: each link the page tries to follow is loaded into the same
 * view, and returning true stops the default handling.
 */
package me.obratix.obratix.ui.settings;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class FaqWebViewClient extends WebViewClient {
    FaqWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (view != null) {
            view.loadUrl(String.valueOf(request == null ? null : request.getUrl()));
        }
        return true;
    }
}
