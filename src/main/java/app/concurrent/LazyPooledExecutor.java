/*
 * Executor that runs commands either on a fixed executor or on one borrowed from an ObjectPool,
 * with the constructor used setting mode to choose the path. Mode 0 forwards each command straight
 * to the executor given at construction. In mode 1 the first execute borrows an executor from the
 * pool under the instance lock and keeps it for later calls. releaseExecutor then returns it to
 * the pool and clears the field, so the next execute borrows again.
 */
package app.concurrent;

import app.coroutines.Preconditions;

import dispatch.Dispatcher;

import pool.ObjectPool;

import text.ErrorMessages;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class LazyPooledExecutor implements Executor {
    public final int mode;
    public final Object pool;
    public Executor executor;

    public LazyPooledExecutor(ObjectPool executorPool) {
        this.mode = 1;
        Preconditions.checkNotNull(executorPool, "executorPool");
        this.pool = executorPool;
    }

    public synchronized void releaseExecutor() {
        Executor executor = this.executor;
        if (executor != null) {
            ((ObjectPool) this.pool).returnObject(executor);
            this.executor = null;
        }
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.mode) {
            case 0:
                this.executor.execute(command);
                return;
            default:
                Executor current;
                // Borrow an executor from the pool on first use
                synchronized (this) {
                    if (this.executor == null) {
                        Executor item = (Executor) ((ObjectPool) this.pool).getObject();
                        Executor body = this.executor;
                        if (item == null) {
                            // A null from the pool throws before the field is set, so the next
                            // execute tries the borrow again.
                            throw new NullPointerException(ErrorMessages.format("%s.getObject()", body));
                        }
                        this.executor = item;
                    }
                    current = this.executor;
                }
                // The command runs after the lock is released, so a slow submission does not block
                // releaseExecutor or other callers.
                current.execute(command);
                return;
        }
    }

    public LazyPooledExecutor(ExecutorService executor, Dispatcher pool) {
        this.mode = 0;
        this.executor = executor;
        this.pool = pool;
    }
}
