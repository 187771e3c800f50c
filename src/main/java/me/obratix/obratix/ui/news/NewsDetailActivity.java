/*
 * Shows one news item chosen by the caller. onCreate requires the news_title and news_url extras,
 * passes both to a NewsDetailFragment and uses the title for the action bar. The options menu adds
 * a share action that sends the title, the URL and an install line through ConnectivityHelper.
 * Resume works as on the list screen, with a top margin of 70 and its own ad view. Back sends the
 * same local broadcast before finishing.
 */
package me.obratix.obratix.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.Objects;


import broadcast.LocalBroadcaster;

import fragments.NewsDetailFragment;

import helpers.ConnectivityHelper;

import ids.ViewIds;

import me.obratix.obratix.R;

public final class NewsDetailActivity extends AppCompatActivity {
    /**
     * Both fields hold empty strings until onCreate fills them from the intent; the share action
     * reads them later.
     */
    private String newsTitle = "";
    private String newsUrl = "";

    private void applyTransparentNavBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same broadcast as the list screen: action TO_SERVICE_BROADCAST_INTENT with code 7 and
        // screen size 0, sent after the default back handling.
        Intent resumeServiceIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
        resumeServiceIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7);
        resumeServiceIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0);
        LocalBroadcaster.getInstance(this).sendBroadcast(resumeServiceIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // requireNonNull throws if the launching intent lacks either extra, so callers must set
        // both news_title and news_url.
        newsTitle = Objects.requireNonNull(getIntent().getStringExtra("news_title"));
        newsUrl = Objects.requireNonNull(getIntent().getStringExtra("news_url"));

        // A new fragment is built from the current title and URL each time onCreate runs, and it
        // replaces whatever the container held.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.news_details_fragment_container, new NewsDetailFragment(newsTitle, newsUrl))
                .commit();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar shows the headline itself instead of a fixed string.
            actionBar.setTitle(newsTitle);
            actionBar.setElevation(0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        applyTransparentNavBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_news_option, menu);
        // Returning true makes the inflated menu, including the share item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes without the broadcast that back sends.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_share_news:
                // Title "A" and URL "u" produce "A\nu\n\nInstall ObraTix Music ..." followed by
                // the store link.
                ConnectivityHelper.INSTANCE.shareText( this, newsTitle + "\n" + newsUrl + "\n\nInstall ObraTix Music https://play.google.com/store/apps/details?id=me.obratix.obratix");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Context applicationContext = getApplicationContext();
        // Offline resumes skip both the margin change and the ad request.
        if (ConnectivityHelper.INSTANCE.isConnected(applicationContext)) {
            FrameLayout fragmentContainer = (FrameLayout) findViewById(ViewIds.news_details_fragment_container);
            // Top margin of 70 here versus 60 on the list screen, with the other sides at 0.
            ConnectivityHelper.INSTANCE.setMargins(fragmentContainer, 0, 70, 0, 0);

            AdView adView = (AdView) findViewById(ViewIds.news_details_ad_view);
            if (adView != null) {
                // Each resume issues a new ad request.
                adView.loadAd(new AdRequest.Builder().build());
            }

            AdView adRequest = (AdView) findViewById(ViewIds.news_details_ad_view);
            if (adRequest != null) {
                // Only a successful load makes the ad view visible; a failed load is not handled
                // here.
                adRequest.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Fetches the ad view again through the outer activity before showing it.
                        ViewGroup group = (AdView) NewsDetailActivity.this.findViewById(ViewIds.news_details_ad_view);
                        if (group != null) {
                            group.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
