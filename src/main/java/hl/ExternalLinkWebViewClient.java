/*
 * Keeps link navigation inside the WebView. Both the mode-0 branch and the default branch load the
 * requested URL into the same view and return true, so the system does not hand the link to
 * another app.
 */
package hl;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ExternalLinkWebViewClient extends WebViewClient {
  /**
   * mode is read only by the switch, and its two branches act alike.
   */
  public final int mode;

  public ExternalLinkWebViewClient(int i) {
    this.mode = i;
  }

  @Override // android.webkit.WebViewClient
  public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
    switch (mode) {
      case 0:
        if (webView != null) {
          webView.loadUrl(String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null));
        }
        return true;
      default:
        if (webView != null) {
          webView.loadUrl(String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null));
        }
        return true;
    }
  }
}
