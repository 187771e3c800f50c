/*
 * Shows the help centre FAQ page in a WebView under an action bar with an Up arrow. onCreate
 * styles the window, inflates the layout, titles the bar, attaches a FaqWebViewClient so followed
 * links load in the same view, and then loads the page; pressing Up finishes the activity.
 */
package me.obratix.obratix.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import me.obratix.obratix.R;

public final class FAQsActivity extends AppCompatActivity {
    // Clears the translucent status flag and lets the window draw the system bar backgrounds
    private final void applyTransparentWindow() {
        Window window = getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentWindow();
        setContentView(R.layout.activity_faqs);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("FAQs");
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView faqsWebView = (WebView) findViewById(R.id.faqs_webview);
        // The client has to be attached before loadUrl so that links tapped on the page come back
        // into this WebView instead of going to the system handler.
        faqsWebView.setWebViewClient(new FaqWebViewClient());
        faqsWebView.loadUrl("https://helpcenter.example/faqs.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here, by closing the screen; every other item goes to the
        // default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
