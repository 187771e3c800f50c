/*
 * Disposable backed by an AtomicReference, with two modes chosen by kind. Kind 0 is built from a
 * resource holding a Runnable; dispose takes it out with getAndSet and runs it once, and the
 * object counts as disposed once the slot is null. Other kinds start empty and act as a completion
 * observer. That observer stores its upstream disposable once through DisposableHelper and
 * disposes through it as well.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

import app.observers.CompletionObserver;

import app.rxexceptions.ErrorNotImplementedException;

import app.rxhelpers.DisposableHelper;

public final class RunnableDisposable extends AtomicReference implements Disposable, CompletionObserver {

    public final int kind;

    public RunnableDisposable(Object resource) {
        super(resource);
        this.kind = 0;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        DisposableHelper.setOnce(this, disposable);
    }

    @Override
    public final void dispose() {
        switch (kind) {
            case 0:
                // A cheap read comes first; getAndSet then lets only one racing caller obtain and
                // run the Runnable.
                if (get() != null) {
                    Object o = getAndSet(null);
                    if (o != null) {
                        ((Runnable) o).run();
                    }
                }
                break;
            case 1:
            default:
                DisposableHelper.dispose(this);
        }
    }

    public boolean isDisposed() {
        switch (kind) {
            case 0:
                // For kind 0, an empty slot means the Runnable was already taken.
                return get() == null;
            default:
                return DisposableHelper.isDisposed((Disposable) get());
        }
    }

    @Override
    public void onComplete() {
        // Completion and error both swap in the DISPOSED marker with lazySet rather than disposing
        // the upstream.
        lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public void onError(Throwable e) {
        lazySet(DisposableHelper.DISPOSED);
        // No error handler exists here, so the error is wrapped in ErrorNotImplementedException
        // and passed on.
        com.bumptech.glide.c_2.u(new ErrorNotImplementedException(e));
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
            default:
                return super.toString();
        }
    }

    public RunnableDisposable(int kind) {
        super();
        this.kind = kind;
    }
}
