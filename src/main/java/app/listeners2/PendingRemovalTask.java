/*
 * Runs on the main thread and removes its callback id from the bridge's pendingRemovals.
 * ErrorReporter.report runs only if an entry was present.
 */
package app.listeners2;

import app.errors.ErrorReporter;

public final class PendingRemovalTask implements Runnable {
    public final JsBridge bridge;
    public final long id;

    public PendingRemovalTask(JsBridge bridge, long j, boolean arg) {
        this.bridge = bridge;
        this.id = j;
    }

    @Override
    public final void run() {
        if (this.bridge.pendingRemovals.remove(Long.valueOf(this.id)) == null) return;
        ErrorReporter.report();
    }
}
