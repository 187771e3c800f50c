/*
 * Holds two WebViews under a caller-given variant number, and the first WebView serves as the
 * root.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.viewbinding.ViewBinding;

public final class DualWebViewBinding implements ViewBinding {
    // Which layout this binding was built for
    public final int variant;
    public final WebView primaryWebView;
    public final WebView secondaryWebView;

    public DualWebViewBinding(WebView webView1, WebView webView2, int variant) {
        this.variant = variant;
        this.primaryWebView = webView1;
        this.secondaryWebView = webView2;
    }

    @Override
    public View getRoot() {
        // Both branches return primaryWebView, so secondaryWebView is never the root, whatever the
        // variant.
        switch (variant) {
            case 0:
                return primaryWebView;
            default:
                return primaryWebView;
        }
    }
}
