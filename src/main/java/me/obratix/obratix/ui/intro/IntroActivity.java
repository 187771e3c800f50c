/*
 * Runs the first-launch walkthrough. It hides the action bar, tints the system bars and fills a
 * tabbed pager with six slide fragments. It also starts API key fetching and reads a remote config
 * node from Firebase Realtime Database. The config read only changes a stored preference, so the
 * slides do not depend on it arriving. The start button marks the first launch as done in shared
 * preferences, opens the main screen and finishes this activity so that back does not return here.
 */
package me.obratix.obratix.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

import adapters.ChartsPagerAdapter;

import app.ui.AppUtils;

import slides.IntroSlideFragment;

import me.obratix.obratix.R;
import me.obratix.obratix.models.AppConfig;
import me.obratix.obratix.ui.main.MainActivity;

public final class IntroActivity extends AppCompatActivity {

    /**
     * Holder type with a private constructor and no members; its single instance is the companion
     * field below.
     */
    public static final class IntroCompanion {
        private IntroCompanion() {
        }
    }

    public static final IntroCompanion companion = new IntroCompanion();

    /**
     * Colours the status bar and navigation bar with the two gradient colours. Clearing
     * translucent status and adding the system-bar-backgrounds flag is what lets the colour
     * setters take effect.
     */
    private void applyTransparentBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_gradient_start));
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_gradient_stop));
    }

    private void logMessage(String message) {
        Log.d("IntroActivity", message);
    }

    private void fetchAppConfig() {
        // Realtime Database keys may not contain '.', so dots become dashes. "2.19" becomes
        // "2-19", and the prefix then makes the key "v2-19".
        String rawVersion = "2.19".replace(".", "-");
        String appVersionName = "v" + rawVersion.replace("-debug", "");

        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFirebaseDatabaseReference = mFirebaseDatabase
                .getReference()
                .child("app-config")
                .child(appVersionName);

        // Asks the client to keep this node synced locally even when no listener is active.
        mFirebaseDatabaseReference.keepSynced(true);

        mFirebaseDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node is only logged; the intro and the start button keep working.
                if (dataSnapshot.exists()) {
                    // getValue maps the node onto AppConfig, and requireNonNull throws inside the
                    // callback if that mapping yields null.
                    AppConfig appConfig = Objects.requireNonNull(dataSnapshot.getValue(AppConfig.class));

                    // Only a true flag is written, so a false remote value leaves any previously
                    // stored FORCE_YT_PLAYER value untouched.
                    if (appConfig.getForceYTPlayer()) {
                        // A failed preference write is logged and swallowed so the database
                        // callback does not throw.
                        try {
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTINGS_PREF_KEY", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("FORCE_YT_PLAYER", appConfig.getForceYTPlayer());
                            editor.apply();
                        } catch (Exception ex) {
                            logMessage(ex.toString());
                            logMessage("Failed to set FORCE_YT_PLAYER pref");
                        }
                    }
                } else {
                    logMessage("App config not found, unable to start application");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged, and no config is applied.
                logMessage(databaseError.getMessage());
            }
        });
    }

    /**
     * Adds six slides, indices 0 through 5, in display order. Each slide gets an empty title,
     * which the linked TabLayout uses as its tab text.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ChartsPagerAdapter adapter = new ChartsPagerAdapter(supportFragmentManager);

        adapter.addFragment(
                IntroSlideFragment.Companion.newInstance(0),
                ""
        );
        adapter.addFragment(
                IntroSlideFragment.Companion.newInstance(1),
                ""
        );
        adapter.addFragment(
                IntroSlideFragment.Companion.newInstance(2),
                ""
        );
        adapter.addFragment(
                IntroSlideFragment.Companion.newInstance(3),
                ""
        );
                adapter.addFragment(
                IntroSlideFragment.Companion.newInstance(4),
                ""
        );
        adapter.addFragment(
                IntroSlideFragment.Companion.newInstance(5),
                ""
        );
        // Setting the adapter here also fills the TabLayout, which was linked to this pager
        // earlier in onCreate and follows its adapter changes.
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme may supply no action bar, hence the null check before hiding it.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        applyTransparentBars();
        setContentView(R.layout.activity_intro);

        ((TabLayout) findViewById(R.id.tl_intro)).setupWithViewPager(
                ((ViewPager) findViewById(R.id.vp_intro))
        );

        // Looks up the same pager that the TabLayout was linked to just above.
        ViewPager introViewPager = (ViewPager) findViewById(R.id.vp_intro);


        setupViewPager(introViewPager);

        AppUtils.fetchApiKeys(this);

        fetchAppConfig();

        // Captured so the click lambda can build its Intent against this activity.
        Context context = this;

        Button openMainActivityButton = (Button) findViewById(R.id.btn_start);
        openMainActivityButton.setOnClickListener(v -> {
            // Stores FIRST_TIME_KEY = false in the FIRST_TIME_PEF_KEY file. apply writes to disk
            // asynchronously, but in-memory reads of these preferences see the new value at once.
            SharedPreferences preferences = getSharedPreferences("FIRST_TIME_PEF_KEY", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("FIRST_TIME_KEY", false);
            editor.apply();

            Intent launchIntent = new Intent(context, MainActivity.class);
            startActivity(launchIntent);
            // Finishing removes the intro from the back stack, so back from the main screen does
            // not reopen it.
            finish();
        });
    }
}
