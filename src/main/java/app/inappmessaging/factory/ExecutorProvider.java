/*
 * Returns one of three executors from a SlotHolder by kind: first for 0, second for 1, and third
 * for every other kind. Each value is checked with Checks.requireProvided before it is returned.
 */
package app.inappmessaging.factory;

import app.checks.Checks;
import app.holder.SlotHolder;
import app.inject.InstanceProvider;

import java.util.concurrent.Executor;

public final class ExecutorProvider implements InstanceProvider {
    public final int kind;
    public final SlotHolder container;

    public ExecutorProvider(SlotHolder container, int kind) {
        this.kind = kind;
        this.container = container;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 1:
                Executor cpuExecutor = (Executor) this.container.second;
                Checks.requireProvided(cpuExecutor);
                return cpuExecutor;
            default:
                // Any kind other than 0 or 1 reaches this slot.
                Executor liteExecutor = (Executor) this.container.third;
                Checks.requireProvided(liteExecutor);
                return liteExecutor;
            case 0:
                Executor blockingExecutor = (Executor) this.container.first;
                Checks.requireProvided(blockingExecutor);
                return blockingExecutor;
        }
    }
}
