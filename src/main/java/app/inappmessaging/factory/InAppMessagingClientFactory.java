/*
 * Builds a MetricsClient from injected providers. Its outgoing channel is a transport named
 * "FIREBASE_INAPPMESSAGING" with proto payload encoding, wrapped in an Action. Each get call
 * creates a new client, WallClock and transport request.
 */
package app.inappmessaging.factory;

import app.actions.Action;
import app.connector.AnalyticsConnector;
import app.core.CoreApp;
import app.inappmessaging.core.ListenerRegistry;
import app.inappmessaging.core.MetricsClient;
import app.inject.InstanceFactory;
import app.inject.InstanceProvider;
import app.inject.scoped.CachedProvider;
import app.inject.scoped.SingleCheckProvider;
import app.installations.InstallationsClient;
import app.navigation.MultiCallback;
import app.support.ServiceConfigHolder;
import app.time.WallClock;
import app.transport.PayloadEncoding;
import app.transport.TransportFactory;
import app.transport.runtime.RuntimeTransportFactory;

import java.util.concurrent.Executor;

public final class InAppMessagingClientFactory implements InstanceProvider {
    public final ServiceProvider dataHolder;
    public final InstanceFactory transportProvider;
    public final CachedProvider dispatcherProvider;
    public final ServiceProvider schedulerProvider;
    public final CachedProvider settingsProvider;
    public final CachedProvider executorProvider;

    /**
     * helperProvider is accepted but not kept.
     */
    public InAppMessagingClientFactory(ServiceProvider dataHolder, InstanceFactory transportProvider, CachedProvider dispatcherProvider, ServiceProvider schedulerProvider, SingleCheckProvider helperProvider, CachedProvider settingsProvider, CachedProvider executorProvider) {
        this.dataHolder = dataHolder;
        this.transportProvider = transportProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.schedulerProvider = schedulerProvider;
        this.settingsProvider = settingsProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public Object get() {
        // Reads the app directly from the container instead of calling dataHolder.get(), so
        // dataHolder's kind has no effect here.
        CoreApp coreApp = (CoreApp) this.dataHolder.container.app;
        // Uses the factory's stored instance as is, without calling get.
        TransportFactory gateway = (TransportFactory) this.transportProvider.instance;
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) this.dispatcherProvider.get();
        // Casting to InstallationsClient requires schedulerProvider to be a kind-1
        // ServiceProvider. Kind 0 returns a CoreApp and other kinds a RecentlyPlayedCallback, so
        // either would fail the cast.
        InstallationsClient firebaseInstallations = (InstallationsClient) this.schedulerProvider.get();
        WallClock clock = new WallClock();
        ListenerRegistry listeners = (ListenerRegistry) this.settingsProvider.get();
        Executor cpuExecutor = (Executor) this.executorProvider.get();
        MultiCallback transportFactory = new MultiCallback(3);
        // The gateway must be a RuntimeTransportFactory, or this cast throws.
        ServiceConfigHolder transport = ((RuntimeTransportFactory) gateway).getTransport("FIREBASE_INAPPMESSAGING", new PayloadEncoding("proto"), transportFactory);
        Action worker = new Action(transport, 26);
        return new MetricsClient(worker, analyticsConnector, coreApp, firebaseInstallations, clock, listeners, cpuExecutor);
    }
}
