/*
 * Routes crash loggers and bundles into a shared AnalyticsProxy and connects that proxy to an
 * analytics connector once one is available. Until registerListener succeeds, onEvent stages
 * loggers in the proxy's pendingLoggers. Registration then replays them into a new
 * DiscoverDispatcher and swaps the proxy's listener and forwarder. Both paths lock on the proxy,
 * so no logger can arrive between the replay and the swap.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import app.connector.AnalyticsConnector;
import app.connector.ConnectorHandle;
import app.crash.CrashLogger;
import app.deferred.DeferredHandler;
import app.deferred.ValueProvider;
import app.eventlog.ConnectorEventLogger;
import app.events.BundleForwarder;
import app.holder.SlotHolder;
import app.integration.TaggedHolder;
import app.proxy.AnalyticsProxy;
import app.tasks.PlaceholderTaskListener;
import app.tasks.TaskListener;

import discover.ui.DiscoverDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnalyticsBridge implements TaskListener, BundleForwarder, DeferredHandler {
    /**
     * Holds the listener, forwarder and pending list that the callbacks share, and serves as their
     * lock.
     */
    public final AnalyticsProxy delegate;

    public AnalyticsBridge(AnalyticsProxy delegate) {
        this.delegate = delegate;
    }

    /**
     * The logger is staged and also passed to the current listener. Once registration replaces the
     * PlaceholderTaskListener, staging stops.
     */
    @Override
    public void onEvent(CrashLogger logger) {
        AnalyticsProxy bridge = this.delegate;
        synchronized (bridge) {
            // Stage an event that arrives before the listener is wired, to be
            // replayed on registration.
            if (((TaskListener) bridge.taskListener) instanceof PlaceholderTaskListener) {
                ((ArrayList) bridge.pendingLoggers).add(logger);
            }
            ((TaskListener) bridge.taskListener).onEvent(logger);
        }
    }

    /**
     * Tries the "clx" origin first and falls back to "crash". If both register calls return null,
     * the proxy is left unchanged and staged loggers stay queued.
     */
    @Override
    public void registerListener(ValueProvider provider) {
        AnalyticsProxy bridge = this.delegate;
        Log.isLoggable("FirebaseCrashlytics", 3);
        AnalyticsConnector analytics = (AnalyticsConnector) provider.get();
        ConnectorEventLogger deferred = new ConnectorEventLogger(analytics);
        // The same holder is passed to register and is filled in later, inside the lock.
        TaggedHolder holder = new TaggedHolder(21, false);
        ConnectorHandle connector = analytics.register("clx", holder);
        if (connector == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            connector = analytics.register("crash", holder);
            if (connector != null) {
                // Reached only when "clx" failed and "crash" succeeded.
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (connector != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            DiscoverDispatcher listener = new DiscoverDispatcher(12);
            SlotHolder connection = new SlotHolder();
            connection.second = new Object();
            connection.first = deferred;
            synchronized (bridge) {
                // Staged loggers are handed to the dispatcher in arrival order; the list is not
                // cleared.
                Iterator<CrashLogger> iterator = ((ArrayList<CrashLogger>) bridge.pendingLoggers).iterator();
                while (iterator.hasNext()) {
                    listener.setLogger(iterator.next());
                }
                holder.second = listener;
                holder.first = connection;
                bridge.taskListener = listener;
                bridge.forwarder = connection;
            }
            return;
        }
        // Both register calls returned null.
        Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
    }

    /**
     * Goes to the proxy's initial forwarder until registerListener installs the SlotHolder
     * connection.
     */
    @Override
    public void forwardBundle(Bundle extras) {
        ((BundleForwarder) this.delegate.forwarder).forwardBundle(extras);
    }
}
