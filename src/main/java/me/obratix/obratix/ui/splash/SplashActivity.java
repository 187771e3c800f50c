/*
 * Decides where the app goes at launch. Each resume checks a first-run preference and either opens
 * the intro or reads a per-version config record from Firebase Realtime Database once. That read
 * stores the ads flag, then routes to the forced-update screen, or saves the player preference and
 * opens the main screen. A cancelled read also leads to forced update, and every route out
 * finishes the splash.
 */
package me.obratix.obratix.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import androidx.appcompat.app.AppCompatActivity;

import me.obratix.obratix.R;
import me.obratix.obratix.models.AppConfig;
import me.obratix.obratix.ui.intro.IntroActivity;
import me.obratix.obratix.ui.main.ForceUpdateActivity;
import me.obratix.obratix.ui.main.MainActivity;

import helpers.ConnectivityHelper;

public final class SplashActivity extends AppCompatActivity {
    /**
     * The single holder instance of the empty nested Companion class; it carries no state or
     * methods.
     */
    public static final Companion companion = new Companion();

    private final void openForceUpdate() {
        startActivity(new Intent(getApplicationContext(), ForceUpdateActivity.class));
        finish();
    }

    private final void fetchAppConfig() {
        StringBuilder sb = new StringBuilder();
        sb.append("v");
        // For example "2.19" gives "v2-19", and "2.19-debug" also gives "v2-19", so debug and
        // release builds read the same record.
        String str = "2.19";
        // The config key uses dashes instead of dots and drops the debug suffix
        sb.append(str.replace(".", "-").replace("-debug", ""));
        String appVersion = sb.toString();
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mFirebaseReference = mFirebaseDatabase.getReference().child("app-config").child(appVersion);
        mFirebaseReference.keepSynced(true);
        // addListenerForSingleValueEvent fires once with the current value and is then removed.
        mFirebaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Object value = dataSnapshot.getValue(AppConfig.class);
                    AppConfig appConfig = (AppConfig) value;
                    // The ads flag is saved before the force-update check, so it is applied even
                    // when the user is sent to the update screen.
                    ConnectivityHelper.INSTANCE.setAdsEnabled(SplashActivity.this.getApplicationContext(), appConfig.getShowAd());
                    if (appConfig.getForceUpdate()) {
                        openForceUpdate();
                        return;
                    }
                    // A failure while writing the player preference is only logged and does not
                    // stop the main screen from opening.
                    try {
                        Context context = SplashActivity.this.getApplicationContext();
                        SharedPreferences.Editor editor = context.getSharedPreferences("SETTINGS_PREF_KEY", 0).edit();
                        editor.putBoolean("FORCE_YT_PLAYER", appConfig.getForceYTPlayer());
                        editor.apply();
                    } catch (Exception e) {
                        logMessage(e.toString());
                    }
                    Intent intent = new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                    return;
                }
                // With no record for this version the splash neither navigates nor shows anything,
                // so the user stays on it.
                logMessage("App config not found, unable to start application");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied read is handled the same way as a forced update.
                openForceUpdate();
            }
        });
    }

    private final void logMessage(String message) {
        Log.d("SplashActivity", message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate, so it runs again each time the screen returns;
        // the flag defaults to true, so with nothing stored the intro opens instead of the config
        // fetch.
        if (getSharedPreferences("FIRST_TIME_PEF_KEY", 0).getBoolean("FIRST_TIME_KEY", true)) {
            startActivity(new Intent(getApplicationContext(), IntroActivity.class));
            finish();
            return;
        }
        fetchAppConfig();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
