/*
 * Screen showing a descending run of years, ending at 1950, in a staggered grid through
 * YearEndAdapter. It paints the app bar with a gradient of two randomly chosen colours and
 * requests a banner ad on each resume while a connection is reported. Leaving with back also sends
 * a local broadcast on TO_SERVICE_BROADCAST_INTENT carrying command 7 and screen size 0. That is
 * the same message FullScreenActivity sends when it pauses.
 */
package me.obratix.obratix.ui.chartsByYear;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import hk.YearEndAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;

import ids.ViewIds;

import helpers.ConnectivityHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.RangesKt;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.settings.SettingsActivity;

public final class ChartsByYearActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate just before the RecyclerView receives it, and it holds the year list
     * for the rest of the activity's life.
     */
    private YearEndAdapter mYearEndAdapter;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The broadcast goes out after super.onBackPressed has started closing the screen; finish
        // then ends the activity if it is still open.
        Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7);
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_by_year);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar1 = getSupportActionBar();
        if (actionBar1 != null) {
            actionBar1.setTitle(" ");
        }
        // downTo includes both ends, so the list runs from one below the value Calendar.get(1)
        // returns down to and including 1950. The starting value itself is left out, and a
        // starting value under 1950 gives an empty grid.
        List<Integer> list = CollectionsKt.toList(RangesKt.downTo(Calendar.getInstance().get(1) - 1, 1950));
        this.mYearEndAdapter = new YearEndAdapter(list);

        RecyclerView recyclerView = findViewById(ViewIds.listview);
        YearEndAdapter adapter = this.mYearEndAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mYearEndAdapter");
            adapter = null;
        }
        recyclerView.setAdapter(adapter);
        // Three columns by default and five when the configuration orientation reads 2. The count
        // is read only here, so it changes only when onCreate runs again.
        int spanCount = 3;
        if (getResources().getConfiguration().orientation == 2) {
            spanCount = 5;
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, 1);
        RecyclerView recyclerView2 = findViewById(ViewIds.listview);
        recyclerView2.setLayoutManager(staggeredGridLayoutManager);
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;


        // Eight colour resource ids. Each of the two gradient stops draws from this list on its
        // own, so both can land on the same colour and give a flat background.
        List<Integer> colors = Arrays.asList(new Integer[]{
                R.color.color1, R.color.color2, R.color.color3, R.color.color4
                , R.color.color5, R.color.color6, R.color.color7, R.color.colorOrange});

        // Two randomly picked colour resources form the app bar gradient
        GradientDrawable gd = new GradientDrawable(
                orientation, new int[]{
                        ContextCompat.getColor(this, ((Number) CollectionsKt.random(colors, Random.Default)).intValue()),
                        ContextCompat.getColor(this, ((Number) CollectionsKt.random(colors, Random.Default)).intValue())});
        ((AppBarLayout) findViewById(ViewIds.appbar)).setBackground(gd);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // True marks the event handled for the settings entry and the home arrow. Every other id
        // gets the base class result.
        boolean onOptionsItemSelected = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionsItemSelected;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The ad is requested only when ConnectivityHelper reports a connection, and again on
        // every resume. The listener reveals the AdView only after an ad loads, so with no
        // connection or no loaded ad the view keeps the visibility the layout gave it.
        if (ConnectivityHelper.INSTANCE.isConnected(this)) {
            ((AdView) findViewById(ViewIds.adView)).loadAd(new AdRequest.Builder().build());
            ((AdView) findViewById(ViewIds.adView)).setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdView adView = ChartsByYearActivity.this.findViewById(ViewIds.adView);
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
