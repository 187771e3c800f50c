/*
 * Builds two shared Deferred values, primary and secondary, when this class is first initialized,
 * by passing numbered DispatchTask instances to c_2.e. Tasks 3 and 2 go through the same call, but
 * their results are not kept.
 */
package app.dispatch7;

import executors.ConfigFlags;

import async.Deferred;

public abstract class DispatcherPair {
    public static final Deferred primary;
    public static final Deferred secondary;

    static {
        // Task 3 goes first, before primary and secondary are built.
        com.bumptech.glide.c_2.e(new DispatchTask(3));
        primary = com.bumptech.glide.c_2.e(new DispatchTask(0));
        secondary = com.bumptech.glide.c_2.e(new DispatchTask(1));
        // Reading the field makes sure its class is initialized
        int flags = ConfigFlags.value;
        com.bumptech.glide.c_2.e(new DispatchTask(2));
    }
}
