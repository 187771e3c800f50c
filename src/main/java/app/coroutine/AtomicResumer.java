/*
 * Hands one result between a suspending call and whoever resumes it, using a single volatile field
 * changed only by compare-and-set. The field starts UNDECIDED. If resumeWith comes first, it
 * stores the result, and getOrThrow later returns it directly. If getOrThrow comes first, it marks
 * the field COROUTINE_SUSPENDED; a later resumeWith then flips it to RESUMED and forwards the
 * result to the delegate. The context and the caller frame both come from the delegate.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.coroutines2.CoroutineStackFrame;

import app.intrinsics.SuspendState;

import app.logging.AppLogger;

import app.runtime.SuccessResult;

public final class AtomicResumer implements Continuation2, CoroutineStackFrame {
    private volatile Object result;
    public final Continuation2 delegate;
    /**
     * Field updater over result, so the state can be swapped atomically in place rather than
     * through a separate AtomicReference object.
     */
    public static final AtomicReferenceFieldUpdater resultUpdater = AtomicReferenceFieldUpdater.newUpdater(AtomicResumer.class, Object.class, "result");
    public AtomicResumer(Continuation2 delegate) {
        SuspendState undecided = SuspendState.UNDECIDED;
        this.delegate = delegate;
        this.result = undecided;
    }
    @Override public final ContextChain getContext() { return this.delegate.getContext(); }

    public final Object getOrThrow() {
        Object result = this.result;
        SuspendState undecided = SuspendState.UNDECIDED;
        if (result == undecided) {
            AtomicReferenceFieldUpdater updater = resultUpdater;
            SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;

            while(true) {
                // Succeeds only if no resume has happened yet; the caller then reports SUSPENDED,
                // and the result will go to the delegate instead.
                if (updater.compareAndSet(this, undecided, suspended)) {
                    return SuspendState.COROUTINE_SUSPENDED;
                }

                // The CAS failed because resumeWith stored a value at the same moment, so reread
                // it and fall through to return it.
                result = this.result;
                if (result != undecided) {
                    break;
                }
            }
        }

        // RESUMED means the result was already handed to the delegate, so there is nothing to
        // return here.
        if (result == SuspendState.RESUMED) {
            return SuspendState.COROUTINE_SUSPENDED; // already called continuation, indicate SUSPENDED upstream
        } else if (result instanceof SuccessResult) {
            // A SuccessResult carries a throwable in field a, and it is rethrown without a checked
            // declaration.
            throw sneakyThrow(((SuccessResult) result).a);
        } else {
            return result;
        }
    }

    public final void resumeWith(Object result) {
        while(true) {
            Object cur = this.result;
            SuspendState undecided = SuspendState.UNDECIDED;
            AtomicReferenceFieldUpdater updater;
            if (cur == undecided) {
                updater = resultUpdater;
                // Resume came before getOrThrow, so park the result for getOrThrow to return; a
                // failed CAS loops to reread the new state.
                if (updater.compareAndSet(this, undecided, result)) {
                    return;
                }
            } else {
                SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
                if (cur == suspended) {
                    updater = resultUpdater;
                    SuspendState resumed = SuspendState.RESUMED;
                    // Losing this CAS means the state changed meanwhile, so the loop retries
                    // rather than forwarding the result twice.
                    if (!updater.compareAndSet(this, suspended, resumed)) {
                        continue;
                    }

                    this.delegate.resumeWith(result);
                    return;
                }

                // Any other state means a result is already stored or forwarded, so a second
                // resume is reported and not delivered.
                AppLogger.illegalState("Already resumed");
                return;
            }
        }
    }

    public final CoroutineStackFrame getCallerFrame() {
        Continuation2 completion = this.delegate;
        return completion instanceof CoroutineStackFrame ? (CoroutineStackFrame) completion : null;
    }

    public final String toString() { return "SafeContinuation for " + this.delegate; }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
