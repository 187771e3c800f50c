/*
 * Holds one ExecutorPool, created when this class is first initialized.
 */
package app.dispatch7;

import executors.ExecutorPool;

public abstract class ExecutorPoolHolder {
    public final static ExecutorPool instance = new ExecutorPool();
}
