/*
 * Holds one HandlerQueue, created when this class is first initialized.
 */
package app.dispatch7;

import executors.HandlerQueue;

public abstract class HandlerQueueHolder {
    public final static HandlerQueue instance = new HandlerQueue();
}
