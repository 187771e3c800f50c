/*
 * Drives a JavaScript player in this WebView by loading javascript: URLs, and takes its reports
 * through the @JavascriptInterface methods. loadVideo, seekTo, getCurrentTime and getDuration send
 * commands, and the page answers through notifyCurrentTime, notifyDuration, playerReady and
 * playerStateChange. Listeners and runnables must be set through the setters before a report
 * arrives, because a report that finds a null one is dropped.
 */
package me.obratix.obratix.ui.floatingPlayer.playerOne;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import dispatch.DatabaseOperation;

import app.floating.player.SpeedCallback;

public final class PlayerOneWebView extends WebView {
    public SpeedCallback currentTimeListener;
    public SpeedCallback durationListener;
    public Runnable playbackStateRunnable;
    public Runnable playerReadyRunnable;
    public DatabaseOperation currentTimeCallback;
    public String videoId;
    public String quality;
    /** The page's https origin, also passed to the player as its origin var. */
    public String appOrigin;
    /** The player vars, spliced into the page script when it is assembled. */
    public String playerVarsJson;
    /**
     * Holds the last state reported by playerStateChange or set through setPlaybackState; it is -2
     * until either of those happens.
     */
    public int playbackState = -2;

    public final int getPlaybackState() {
        return this.playbackState;
    }

    public final void loadVideo(String str, int n, String str2) {
        // Both strings are escaped before they are placed inside quotes, and the same script
        // resets the page's durationNotified variable to false.
        loadUrl("javascript:player.loadVideoById(\"" + escapeJs(str) + "\"," + n + ",\"" + escapeJs(str2) + "\"); durationNotified = false;");
    }

    // Escapes a value for a double-quoted JavaScript string inside a javascript: URL
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslash is replaced first so that the backslashes added by the later replacements are
        // not escaped again; % is escaped because javascript: URLs are percent-decoded. For
        // example, a"b%c becomes a\x22b\x25c.
        return value.replace("\\", "\\x5c").replace("\"", "\\x22").replace("%", "\\x25");
    }

    public final void seekTo(float f) {
        loadUrl("javascript:player.seekTo(" + f + ",true)");
    }

    public final void getCurrentTime() {
        loadUrl("javascript:getCurrentTime()");
    }

    @JavascriptInterface
    public final void notifyCurrentTime(double d) {
        // currentTimeCallback is one-shot: it is invoked once and then cleared, while
        // currentTimeListener stays registered and hears every report.
        DatabaseOperation databaseOperation = this.currentTimeCallback;
        if (databaseOperation != null) {
            databaseOperation.invoke(d);
        }
        this.currentTimeCallback = null;
        SpeedCallback speedCallback = this.currentTimeListener;
        if (speedCallback != null) {
            speedCallback.onSpeedChanged(d);
        }
    }

    public final void getDuration() {
        loadUrl("javascript:Android.notifyDuration(player.getDuration())");
    }

    @JavascriptInterface
    public final void notifyDuration(double d) {
        SpeedCallback speedCallback = this.durationListener;
        if (speedCallback != null) {
            speedCallback.onSpeedChanged(d);
        }
    }

    @JavascriptInterface
    public final void log(String str) {
    }

    @JavascriptInterface
    public final void playerReady() {
        Runnable runnable = this.playerReadyRunnable;
        if (runnable != null) {
            // post moves the runnable to the UI thread, since interface methods run on a WebView
            // background thread; the time and duration listeners are called directly on that
            // background thread.
            post(runnable);
        }
    }

    @JavascriptInterface
    public final void playerStateChange(int n) {
        // The state is stored before the runnable is posted, so the runnable sees the new value
        // through getPlaybackState.
        this.playbackState = n;
        Runnable runnable = this.playbackStateRunnable;
        if (runnable != null) {
            post(runnable);
        }
    }

    @JavascriptInterface
    public final void playerError(int n) {
        Log.e("PlayerOneWebView", "playerError: " + n);
    }

    @JavascriptInterface
    public final void reportError(String str) {
        Log.e("PlayerOneWebView", "jsError: " + str);
    }

    public final void setCurrentTimeListener(SpeedCallback speedCallback) {
        this.currentTimeListener = speedCallback;
    }

    public final void setOnDurationListener(SpeedCallback speedCallback) {
        this.durationListener = speedCallback;
    }

    public final void setOnPlaybackStateChange(Runnable runnable) {
        this.playbackStateRunnable = runnable;
    }

    public final void setOnPlayerReadyRunnable(Runnable runnable) {
        this.playerReadyRunnable = runnable;
    }

    public final void setPlaybackState(int n) {
        this.playbackState = n;
    }

    public PlayerOneWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PlayerOneWebView(Context context) {
        super(context);
    }

    public PlayerOneWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
