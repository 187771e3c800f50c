/*
 * Holds one DefaultExecutor, created when this class is first initialized.
 */
package app.dispatch7;

import executors.DefaultExecutor;

public abstract class DefaultExecutorHolder {
    public static final DefaultExecutor instance = new DefaultExecutor();
}
