/*
 * Supplies application-scoped objects chosen by kind. Kinds 1, 2 and any value other than 0 return
 * a FileCache backed by a fixed file name. Kind 0 builds a lifecycle tracker, turns its events
 * into a published stream, connects it, then registers the tracker for activity callbacks. Each
 * get call builds a new object.
 */
package app.inappmessaging.factory;

import android.app.Application;

import app.inappmessaging.core.AppLifecycleTracker;
import app.inappmessaging.core.FileCache;
import app.inject.InstanceProvider;
import app.provide.DependencySupplier;
import app.stream.ConnectableStream;

public final class CacheProvider implements InstanceProvider {
    public final DependencySupplier applicationProvider;
    public final int kind;

    /**
     * The container argument is not stored.
     */
    public CacheProvider(Object container, DependencySupplier applicationProvider, int kind) {
        this.kind = kind;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 1:
                Application campaignsApplication = (Application) this.applicationProvider.get();
                return new FileCache(campaignsApplication, "fiam_eligible_campaigns_cache_file");
            case 2:
                Application impressionsApplication = (Application) this.applicationProvider.get();
                return new FileCache(impressionsApplication, "fiam_impressions_store_file");
            default:
                Application rateLimitApplication = (Application) this.applicationProvider.get();
                FileCache rateLimitCache = new FileCache(rateLimitApplication, "rate_limit_store_file");
                return rateLimitCache;
            case 0:
                Application application = (Application) this.applicationProvider.get();
                AppLifecycleTracker appLifecycle = new AppLifecycleTracker();
                // connect starts the shared upstream immediately rather than waiting for a
                // subscriber. Registering the tracker afterwards feeds activity events into a
                // stream that is already running.
                ConnectableStream cache = appLifecycle.events.toStream(3).publish();
                cache.connect();
                // Each kind-0 call registers a fresh tracker with the application.
                application.registerActivityLifecycleCallbacks(appLifecycle);
                return cache;
        }
    }
}
