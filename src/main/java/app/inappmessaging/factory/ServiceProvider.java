/*
 * Returns pieces of an AppModule by kind. Kind 0 returns the CoreApp, kind 1 the
 * InstallationsClient after Checks.requireProvided, and any other kind a new
 * RecentlyPlayedCallback built from the app.
 */
package app.inappmessaging.factory;

import app.checks.Checks;
import app.core.CoreApp;
import app.inappmessaging.module.AppModule;
import app.inject.InstanceProvider;
import app.installations.InstallationsClient;
import app.playback.RecentlyPlayedCallback;

public final class ServiceProvider implements InstanceProvider {
    public final AppModule container;
    public final int kind;

    public ServiceProvider(AppModule container, int kind) {
        this.kind = kind;
        this.container = container;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 1:
                InstallationsClient service = (InstallationsClient) this.container.installations;
                Checks.requireProvided(service);
                return service;
            default:
                // Unlike the other branches, this creates a new object on every call.
                return new RecentlyPlayedCallback((CoreApp) this.container.app, 1);
            case 0:
                return (CoreApp) this.container.app;
        }
    }
}
