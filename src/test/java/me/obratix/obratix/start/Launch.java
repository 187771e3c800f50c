/*
 * Control runs servers first, then start: the launcher intent is started, follow keeps starting
 * whatever activity the last one launched until one launches none, and show prints that screen's
 * visible texts through print and writes its decor view to PNG files. startProviders is public;
 * other tests call it before building activities or services that need WorkManager.
 */
package me.obratix.obratix.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;

import androidx.startup.InitializationProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import servers.SpotifyServer;
import servers.YouTubeServer;

/**
 * The start command (see README): starts the local servers of stubs/servers and points the app's
 * host settings at them, launches the manifest's launcher activity under Robolectric, prints the
 * visible view tree's text and saves a screenshot to target/screen.png. It follows the screens the
 * app opens, presses the intro's start button, then starts the app a second time, as a returning
 * user. Its name keeps it out of the test run; `mvn test -Dtest=Launch` runs it, and
 * `-Dobratix.database.seed=<file>` seeds the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /** Runs before the application is created, so that every read of the settings sees the servers. */
    @BeforeClass
    public static void servers() throws Exception {
        // The Spotify base URL gets a trailing slash, and one local server answers both account
        // and API requests.
        String spotify = SpotifyServer.start() + "/";
        System.setProperty("obratix.spotify.accounts.url", spotify);
        System.setProperty("obratix.spotify.api.url", spotify);
        String youtube = YouTubeServer.start();
        System.setProperty("obratix.youtube.url", youtube);
        System.setProperty("obratix.youtube.images.url", youtube);
        System.out.println("spotify: " + spotify + ", youtube: " + youtube
                + ", database seed: " + System.getProperty("obratix.database.seed"));
    }

    @Test
    public void start() throws Exception {
        // Set after the application has been created, unlike the properties above, so only reads
        // made after this point see it.
        System.setProperty("obratix.backend.url", servers.BackendServer.start());
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("no launcher activity in the manifest yet");
            return;
        }
        startProviders();
        Activity activity = show(start(launch));
        View start = activity.findViewById(me.obratix.obratix.R.id.btn_start);
        // Only when the first screen has a start button does the run press it, follow where it
        // leads, and start the app again with whatever the first run stored.
        if (start != null) {
            start.performClick();
            show(follow(activity));
            System.out.println("-- the app started again");
            show(start(launch));
        }
    }

    /**
     * What Android does when it starts the app and Robolectric leaves out: create the manifest's
     * androidx.startup provider, which starts WorkManager.
     */
    public static void startProviders() {
        // The authority must match the one the manifest gives the provider: the package name
        // followed by .androidx-startup.
        Robolectric.setupContentProvider(InitializationProvider.class, "me.obratix.obratix.androidx-startup");
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent's component names the activity class, which is loaded by name so any launcher
        // activity works.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** The activity that the app shows after this one: each one it starts in turn. */
    private static Activity follow(Activity activity) throws Exception {
        // Running the main looper first lets the activity carry out any posted startActivity call
        // before the next started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Recursion stops at the first activity that starts no other, and each activity started on
        // the way is fully set up by start.
        return next == null ? activity : start(next);
    }

    private static Activity show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + activity.getClass().getName());
        print(root, "");
        // createBitmap rejects a zero size, so a view that is not yet laid out still gets a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = "target/screen-" + activity.getClass().getSimpleName() + ".png";
        // Each screen keeps a file under its own name, and target/screen.png is overwritten each
        // time so it holds the last screen shown.
        for (String file : new String[] {name, "target/screen.png"}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("screenshot: " + name + " and target/screen.png");
        return activity;
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each level of depth adds two spaces of indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
