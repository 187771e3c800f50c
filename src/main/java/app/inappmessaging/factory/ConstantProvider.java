/*
 * Returns a fixed value or a static singleton chosen by kind: a host name, two dispatcher fields,
 * the main-thread scheduler, a new WallClock, or a CodedValue.
 */
package app.inappmessaging.factory;

import app.checks.Checks;
import app.dispatch7.DispatcherPair;
import app.errors.ErrorReporter;
import app.inject.InstanceProvider;
import app.rx.Deferred;
import app.rx.android.MainThread;
import app.rx.android.ThreadScheduler;
import app.shared.CodedValue;
import app.time.WallClock;

public final class ConstantProvider implements InstanceProvider {
    public final int kind;

    /**
     * The token argument is not stored.
     */
    public ConstantProvider(Object token, int kind) {
        this.kind = kind;
    }

    public ConstantProvider() {
        // Kind 5 matches no case, so get returns a new CodedValue(11).
        this.kind = 5;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 1:
                Deferred primary = DispatcherPair.primary;
                // Checks.requireProvided checks the field before it is returned.
                Checks.requireProvided(primary);
                return primary;
            case 2:
                Deferred secondary = DispatcherPair.secondary;
                Checks.requireProvided(secondary);
                return secondary;
            case 3:
                ThreadScheduler mainScheduler = MainThread.scheduler;
                // An unset scheduler is reported and null is returned instead of throwing.
                if (mainScheduler == null) {
                    ErrorReporter.reportNull("scheduler == null");
                    return null;
                }
                return mainScheduler;
            case 4:
                return new WallClock();
            default:
                // Every kind outside 0 to 4 lands here.
                return new CodedValue(11);
            case 0:
                return "firebaseinappmessaging.googleapis.com";
        }
    }
}
