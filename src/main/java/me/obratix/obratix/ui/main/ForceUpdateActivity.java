/*
 * Shows a blocking update screen. The action bar is hidden, the system bars take the gradient
 * colours, and a single button hands off to the store page through ConnectivityHelper. Back does
 * not close the screen; it sends the whole task to the background instead.
 */
package me.obratix.obratix.ui.main;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import helpers.ConnectivityHelper;

import me.obratix.obratix.R;

public final class ForceUpdateActivity extends AppCompatActivity {

    /**
     * Holder with no members and a private constructor, reachable only through the companion
     * field.
     */
    public static final class ForceUpdateCompanion {
        private ForceUpdateCompanion() {
        }
    }

    public static final ForceUpdateCompanion companion = new ForceUpdateCompanion();

    private void applyTransparentBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_gradient_start));
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_gradient_stop));
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the back instead of finishing, so the user cannot return with back to
        // an earlier screen of the app.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        applyTransparentBars();
        setContentView(R.layout.activity_force_update);

        Button openPlayStoreButton = (Button) findViewById(R.id.btn_update);
        openPlayStoreButton.setOnClickListener(v -> {
            // Uses the button's own context to open the store page.
            ConnectivityHelper.INSTANCE.openStorePage(v.getContext());
        });
    }
}
