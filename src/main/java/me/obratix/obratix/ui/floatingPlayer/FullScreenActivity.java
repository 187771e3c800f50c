/*
 * Full-screen activity that reports its visibility on TO_SERVICE_BROADCAST_INTENT: command 7 with
 * screen size 2 on each start, and size 0 on each pause. It listens for
 * FROM_SERVICE_BROADCAST_INTENT from onCreate until onDestroy and closes itself on any such
 * broadcast. It hides the system bars again each time its window regains focus.
 */
package me.obratix.obratix.ui.floatingPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import me.obratix.obratix.R;

import kotlin.jvm.internal.Intrinsics;

public final class FullScreenActivity extends AppCompatActivity {

    /**
     * Finishes on every broadcast matching the filter without reading any extras, so any sender on
     * that action closes the screen.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            finish();
        }
    };

    // Drops the translucent status flag and lets the window draw the system bar backgrounds.
    private final void setupWindow() {
        Window window = getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
    }

    // Immersive sticky mode with status and navigation bars hidden.
    private final void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        setupWindow();
        // Registering here pairs with unregistering in onDestroy, so the receiver also stays
        // active while the activity is paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("FROM_SERVICE_BROADCAST_INTENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7);
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
        intent.putExtra("TO_SERVICE_BROADCAST_KEY", 7);
        intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain applies hideSystemUi, since nothing else calls it, so bars shown
        // meanwhile stay until focus returns.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
