/*
 * Holds one ThreadFactoryImpl, created when this class is first initialized.
 */
package app.dispatch7;

import executors.ThreadFactoryImpl;

public abstract class ThreadFactoryHolder {
    public final static ThreadFactoryImpl instance = new ThreadFactoryImpl();
}
