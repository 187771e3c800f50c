/*
 * Gives page JavaScript a method through @JavascriptInterface and moves each call to the main
 * thread. There, a PendingRemovalTask checks the callback id against pendingRemovals.
 */
package app.listeners2;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class JsBridge {
    /**
     * A concurrent map, because it is shared between the JavaScript thread and the main thread.
     */
    public final ConcurrentHashMap pendingRemovals;

    public final Handler mainHandler;

    public JsBridge() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        new AtomicLong(0L);
        this.pendingRemovals = new ConcurrentHashMap();
    }

    @JavascriptInterface
    public final void sendBooleanValue(long callbackId, boolean value) {
        PendingRemovalTask task = new PendingRemovalTask(this, callbackId, value);
        this.mainHandler.post(task);
    }
}
