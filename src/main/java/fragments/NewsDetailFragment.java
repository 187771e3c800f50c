/*
 * Shows one news page in a WebView built in code, with no layout. The page is loaded from the url
 * stored in the fragment's arguments.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import hl.ExternalLinkWebViewClient;

/**
 * One news story: its page at the given url in a WebView, which also follows the page's links.
 * The title and url are kept in the arguments, so a recreated fragment shows the same story.
 */
public final class NewsDetailFragment extends Fragment {

    /**
     * FragmentManager recreates fragments through this public empty constructor, so it must stay.
     */
    public NewsDetailFragment() {
    }

    public NewsDetailFragment(String title, String url) {
        Bundle args = new Bundle();
        args.putString("news_title", title);
        args.putString("news_url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // The title serves only as the accessibility description, and it is null when no title was
        // stored.
        webView.setContentDescription(requireArguments().getString("news_title"));
        // The client is set before loading so that it handles the first navigation.
        webView.setWebViewClient(new ExternalLinkWebViewClient(0));
        // The empty-string default keeps loadUrl from receiving null when no url was stored.
        webView.loadUrl(requireArguments().getString("news_url", ""));
        return webView;
    }
}
