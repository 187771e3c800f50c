/*
 * Hosts the news list. onCreate puts a NewsListFragment into the container, titles the action bar,
 * shows the up arrow and colours the navigation bar. On each resume with a network connection it
 * offsets the container, requests a banner ad and reveals the ad view once an ad loads. Leaving
 * through back sends a local broadcast with fixed extras, while leaving through the up arrow only
 * finishes, with no broadcast.
 */
package me.obratix.obratix.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;


import broadcast.LocalBroadcaster;

import fragments.NewsListFragment;

import helpers.ConnectivityHelper;

import ids.ViewIds;

import me.obratix.obratix.R;

public final class NewsActivity extends AppCompatActivity {

    /**
     * Unlike the intro screens, this sets no status bar colour. The flag changes let the
     * navigation bar colour apply.
     */
    private void applyTransparentNavBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Listeners on LocalBroadcaster for TO_SERVICE_BROADCAST_INTENT receive code 7 with screen
        // size 0 each time back leaves this screen, after the default back handling has run.
        Intent resumeServiceIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
        resumeServiceIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7);
        resumeServiceIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0);
        LocalBroadcaster.getInstance(this).sendBroadcast(resumeServiceIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // replace runs on every onCreate, so a fresh list fragment takes over the container even
        // when the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.news_fragment_container, new NewsListFragment()).commit();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_news));
            actionBar.setElevation(0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        applyTransparentNavBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes directly and skips the broadcast that onBackPressed sends.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Context applicationContext = getApplicationContext();
        // The margin and ad work run only when ConnectivityHelper reports a connection; offline,
        // the container keeps its layout margins.
        if (ConnectivityHelper.INSTANCE.isConnected(applicationContext)) {
            FrameLayout fragmentContainer = (FrameLayout) findViewById(ViewIds.news_fragment_container);
            // Pushes the list down with a top margin of 60, with the other sides at 0.
            ConnectivityHelper.INSTANCE.setMargins(fragmentContainer, 0, 60, 0, 0);

            AdView adView = (AdView) findViewById(ViewIds.news_ad_view);
            if (adView != null) {
                // A new ad request is made on every resume, not only the first.
                adView.loadAd(new AdRequest.Builder().build());
            }

            AdView adRequest = (AdView) findViewById(ViewIds.news_ad_view);
            if (adRequest != null) {
                // The listener is attached after loadAd and only reveals the view on success; a
                // failed load leaves its visibility as it was.
                adRequest.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Looks the ad view up again through the activity instead of reusing the
                        // outer local.
                        ViewGroup group = (AdView) NewsActivity.this.findViewById(ViewIds.news_ad_view);
                        if (group != null) {
                            group.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
