/*
 * Shows the help centre privacy policy in a WebView under an action bar with an Up arrow. onCreate
 * styles the window, inflates the layout, titles the bar, attaches a PrivacyPolicyWebViewClient so
 * followed links stay in the same view, and loads the page; pressing Up finishes the activity.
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

public final class PrivacyPolicyActivity extends AppCompatActivity {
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
        setContentView(R.layout.activity_privacy_policy);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Privacy Policy");
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = (WebView) findViewById(R.id.privacy_policy_webview);
        // Attaching the client before loadUrl means links tapped inside the policy open in this
        // WebView rather than being passed to the system.
        webView.setWebViewClient(new PrivacyPolicyWebViewClient());
        webView.loadUrl("https://helpcenter.example/privacy-policy.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled, by finishing the activity; any other item falls through to
        // the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
