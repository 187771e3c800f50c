/*
 * Assembles a MessagingClient from two lazily resolved providers and two fields of AppModule. The
 * dependency reference is passed on unresolved.
 */
package app.inappmessaging.factory;

import android.app.Application;

import app.core.CoreApp;
import app.inappmessaging.core.MessagingClient;
import app.inappmessaging.core.MessagingSettings;
import app.inappmessaging.module.AppModule;
import app.inject.DependencyRef;
import app.inject.InstanceProvider;
import app.inject.scoped.CachedProvider;
import app.time.WallClock;

public final class InAppMessagingFactory implements InstanceProvider {
    public final AppModule container;
    public final DependencyRef dependencyProvider;
    public final CachedProvider applicationProvider;
    public final CachedProvider settingsProvider;

    public InAppMessagingFactory(AppModule container, DependencyRef dependencyProvider, CachedProvider applicationProvider, CachedProvider settingsProvider) {
        this.container = container;
        this.dependencyProvider = dependencyProvider;
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        // Each get resolves these providers and returns a new MessagingClient.
        Application application = (Application) this.applicationProvider.get();
        MessagingSettings settings = (MessagingSettings) this.settingsProvider.get();
        AppModule container = this.container;
        CoreApp coreApp = (CoreApp) container.app;
        WallClock clock = (WallClock) container.clock;
        // Passed as the reference itself, so the client resolves it when it needs it.
        DependencyRef dependency = this.dependencyProvider;
        return new MessagingClient(dependency, coreApp, application, clock, settings);
    }
}
