/*
 * WebView that hosts the YouTube iframe player in an inline HTML page and drives it by loading
 * javascript: URLs. initialize must run first: it turns on JavaScript, exposes this object to the
 * page as Android and loads the page. The page's script creates the player and calls back
 * playerReady, playerStateChange and notifyCurrentTime. Those callbacks store state and post the
 * registered listeners to the view's thread. Commands sent before the ready callback find no
 * player object in the page.
 */
package me.obratix.obratix.ui.floatingPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPlayer extends WebView {
    public static final Companion companion = new Companion(null);
    private static final String TAG = VideoPlayer.class.getSimpleName();
    private CurrentTimeListener currentTimeListener;
    private Runnable playbackStateListener;
    private Runnable playerReadyListener;
    /**
     * Last state reported by the page or written through setPlaybackState; it stays -2 until
     * either happens.
     */
    private int playbackState = -2;

    /**
     * Receives the result of getCurrentTime, which arrives later through notifyCurrentTime rather
     * than as a return value.
     */
    public interface CurrentTimeListener {
        void onTimeUpdate(int seconds);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    public final void initialize() {
        Log.d(TAG, "initializing VideoPlayer");
        setWebChromeClient(new WebChromeClient());
        getSettings().setCacheMode(1);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        setLayerType(2, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The page script calls this object as Android, and only the methods marked
        // @JavascriptInterface can be reached through it.
        addJavascriptInterface(this, "Android");
        // The base URL makes the inline page run under that origin rather than a blank one. The
        // player variable stays undefined until the iframe API script calls
        // onYouTubeIframeAPIReady.
        loadDataWithBaseURL("https://www.youtube.com", "<!DOCTYPE html>\n<html>\n<head>\n    <style type=\"text/css\">\n    html {\n        height: 100%;\n    }\n    body {\n        min-height: 100%;\n        background-color: #000;\n        margin: 0;\n    }\n    iframe {\n        position: absolute;\n        border: none;\n        height: 100%;\n        width: 100%;\n        top: 0;\n        left: 0;\n        bottom: 0;\n        right: 0;\n    }\n    </style>\n</head>\n<body>\n<div id=\"player\"></div>\n<script>\n    var tag = document.createElement('script');\n    tag.src = \"https://www.youtube.com/iframe_api\";\n    var firstScriptTag = document.getElementsByTagName('script')[0];\n    firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);\n    var player;\n    function onYouTubeIframeAPIReady() {\n        player = new YT.Player('player', {\n            playerVars: {\n                'cc_load_policy': 0,\n                'autoplay': 1,\n                'controls': 0,\n                'rel' : 0,\n                'fs' : 1,\n                'showinfo' : 0,\n                'iv_load_policy' : 3\n            },\n            events: {\n                'onReady': onPlayerReady,\n                'onStateChange': onPlayerStateChange\n            }\n        });\n    }\n    function onPlayerReady(event) {\n        Android.playerReady();\n    }\n    function onPlayerStateChange(event) {\n        Android.playerStateChange(event.data);\n    }\n    function getCurrentTime(){\n        Android.notifyCurrentTime(player.getCurrentTime());\n    }\n    function playVideoAt(index){\n        player.playVideoAt(index);\n    }\n    </script>\n</body>\n</html>\n", "text/html", "UTF-8", "https://www.youtube.com");
    }

    public final void loadVideo(String videoId, int startSeconds, String suggestedQuality) {
        Intrinsics.checkNotNullParameter(videoId, "videoId");
        Intrinsics.checkNotNullParameter(suggestedQuality, "suggestedQuality");
        // JSONObject.quote turns the id and quality into quoted, escaped JavaScript string
        // literals, so quote marks in them cannot break the call. For id abc, start 30 and quality
        // q, the URL is javascript:player.loadVideoById("abc",30,"q").
        loadUrl("javascript:player.loadVideoById(" + JSONObject.quote(videoId) + "," + startSeconds + "," + JSONObject.quote(suggestedQuality) + ")");
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Loading video ");
        stringBuilder.append(videoId);
        stringBuilder.append(" startSeconds=");
        stringBuilder.append(startSeconds);
        stringBuilder.append("  quality=");
        stringBuilder.append(suggestedQuality);
        Log.d(str, stringBuilder.toString());
    }

    public final void pauseVideo() {
        loadUrl("javascript:player.pauseVideo();");
    }

    public final void playVideo() {
        loadUrl("javascript:player.playVideo();");
    }

    /**
     * Returns nothing directly: the page answers by calling notifyCurrentTime, which hands the
     * value to the current time listener.
     */
    public final void getCurrentTime() {
        Log.d("PlayerView", "getCurrentTime");
        loadUrl("javascript:getCurrentTime()");
    }

    public final int getPlaybackState() {
        return this.playbackState;
    }


    @JavascriptInterface
    public final void notifyCurrentTime(int timeSeconds) {
        Log.d("PlayerView", "notifyCurrentTime");
        // The page calls this on a WebView background thread. The listener is copied to a local
        // before posting, so a later setCurrentTimeListener does not change who gets this value,
        // and with no listener set the value is dropped.
        CurrentTimeListener currentTimeListener = this.currentTimeListener;
        if (currentTimeListener != null) {
            Intrinsics.checkNotNull(currentTimeListener);
            // Posted so that the listener runs on the UI thread rather than on the bridge thread.
            post(() -> {
                currentTimeListener.onTimeUpdate(timeSeconds);
            });
        }
    }

    @JavascriptInterface
    public final void playerReady() {
        Log.d(TAG, "playerReady");
        // With no ready runnable set at this moment, the event is dropped and never replayed, so
        // setOnPlayerReadyRunnable has to be called before the page reports ready.
        Runnable playerReadyListener = this.playerReadyListener;
        if (playerReadyListener != null) {
            post(playerReadyListener);
        }
    }

    @JavascriptInterface
    public final void playerStateChange(int state) {
        // The state is stored before the runnable is posted, and the runnable takes no argument.
        // It therefore reads the latest value through getPlaybackState when it runs, which may
        // already reflect a later change.
        this.playbackState = state;
        Runnable playbackStateListener = this.playbackStateListener;
        if (playbackStateListener != null) {
            post(playbackStateListener);
        }
    }

    public final void setCurrentTimeListener(CurrentTimeListener currentTimeListener) {
        Intrinsics.checkNotNullParameter(currentTimeListener, "currentTimeListener");
        Log.d("PlayerView", "setCurrentTimeListener");
        this.currentTimeListener = currentTimeListener;
    }

    public final void setOnPlaybackStateChange(Runnable onPlaybackStateChange) {
        Intrinsics.checkNotNullParameter(onPlaybackStateChange, "onPlaybackStateChange");
        this.playbackStateListener = onPlaybackStateChange;
    }

    public final void setOnPlayerReadyRunnable(Runnable onPlayerReadyRunnable) {
        Intrinsics.checkNotNullParameter(onPlayerReadyRunnable, "onPlayerReadyRunnable");
        this.playerReadyListener = onPlayerReadyRunnable;
    }

    public final void setPlaybackState(int playbackState) {
        // Overwrites the stored state, and the next playerStateChange from the page replaces it
        // again.
        this.playbackState = playbackState;
    }
}
