/*
 * Supplies trigger streams from a TriggerModule by kind. Kind 0 builds a new stream from a
 * MultiCallback over the module, publishes it and connects it at once. Every other kind returns
 * the module's triggers field cast to TriggerSource.
 */
package app.inappmessaging.factory;

import app.inappmessaging.core.TriggerSource;
import app.inject.InstanceProvider;
import app.navigation.MultiCallback;
import app.rx.StreamDefaults;
import app.stream.ConnectableStream;
import app.stream.CreatedStream;
import app.stream.internal.ObjectChecks;
import app.triggers.TriggerModule;

public final class SchedulerProvider implements InstanceProvider {
    public final TriggerModule container;
    public final int kind;

    public SchedulerProvider(TriggerModule container, int kind) {
        this.kind = kind;
        this.container = container;
    }

    @Override
    public Object get() {
        int kind = this.kind;
        TriggerModule transport = this.container;
        switch (kind) {
            default:
                return (TriggerSource) transport.triggers;
            case 0:
                MultiCallback impressionStore = new MultiCallback(transport);
                int bufferSize = StreamDefaults.bufferSize;
                ObjectChecks.requireNonNull(3, "mode is null");
                // Connecting right after publish starts the upstream before any subscriber
                // attaches, so later subscribers share one source.
                ConnectableStream cache = new CreatedStream(impressionStore, 0).publish();
                cache.connect();
                return cache;
        }
    }
}
