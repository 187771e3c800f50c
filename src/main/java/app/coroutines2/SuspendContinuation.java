/*
 * Base continuation that carries a coroutine context and lazily wraps itself with that context's
 * interceptor. intercepted() looks up the interceptor under DefaultKey once, then caches either an
 * InterceptedContinuation or the continuation itself. releaseIntercepted() waits while that
 * wrapper's state is claimed, disposes any Disposable the state holds, and replaces the cache with
 * the released marker. Disposal happens only if intercepted() built a wrapper beforehand.
 */
package app.coroutines2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.coroutine.ContextChain;
import app.coroutine.Continuation2;
import app.coroutine.DefaultKey;
import app.coroutine.ContextElement;
import app.dispatch.CoroutineInterceptor;
import app.dispatch.Disposable;
import app.threadlocal.CoroutineState;
import app.threadlocal.InterceptedContinuation;

public abstract class SuspendContinuation extends BaseContinuation {
    private final ContextChain _context;
    /**
     * Filled by intercepted(): null until first use, then either a wrapper or this object, and set
     * to the released marker by releaseIntercepted.
     */
    private transient Continuation2<Object> intercepted;

    /**
     * Inherits the completion's context, or uses a null context when there is no completion.
     */
    public SuspendContinuation(Continuation2<Object> completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override // app.coroutine.Continuation2
    public ContextChain getContext() {
        ContextChain contextChain = this._context;
        return contextChain;
    }

    public SuspendContinuation(Continuation2<Object> completion, ContextChain context) {
        super(completion);
        this._context = context;
    }

    public final Continuation2<Object> intercepted() {
        Continuation2<Object> continuation2 = this.intercepted;
        // Only the first call resolves the interceptor. Later calls return the cached value,
        // including the released marker after a release.
        if (continuation2 == null) {
            CoroutineInterceptor coroutineInterceptor = (CoroutineInterceptor) getContext().get(DefaultKey.instance);
            if (coroutineInterceptor != null) {
                Continuation2<Object> internalInterceptedContinuation = new InterceptedContinuation(coroutineInterceptor, this);
                continuation2 = internalInterceptedContinuation;
            } else {
                Continuation2<Object> internalSuspensionCompletion = (Continuation2<Object>) this;
                continuation2 = internalSuspensionCompletion;
            }
            this.intercepted = continuation2;
        }
        return continuation2;
    }

    @Override // app.coroutines2.BaseContinuation
    public void releaseIntercepted() {
        Continuation2<Object> continuation2 = this.intercepted;
        // There is nothing to dispose when no wrapper was made (null) or no interceptor existed
        // (self). The cast below assumes any other value is an InterceptedContinuation.
        if (continuation2 != null && continuation2 != this) {
            ContextElement element = getContext().get(DefaultKey.instance);
            InterceptedContinuation interceptedContinuation = (InterceptedContinuation) continuation2;
            AtomicReferenceFieldUpdater updater = InterceptedContinuation.stateUpdater;
            // Spin until the continuation is no longer claimed
            while (updater.get(interceptedContinuation) == CoroutineState.CLAIMED) {}
            // Re-read once the claimed state has cleared; only a Disposable state triggers
            // dispose.
            Object state = updater.get(interceptedContinuation);
            Disposable disposable;
            if (state instanceof Disposable) {
                disposable = (Disposable) state;
            } else {
                disposable = null;
            }
            if (disposable != null) {
                disposable.dispose();
            }
        }
        // Runs in every case, so a later intercepted() call returns the released marker instead of
        // building a new wrapper.
        this.intercepted = ReleasedContinuation.instance;
    }
}
