/*
 * Holds five shared static instances that are built once when the class loads, plus two argument
 * checks. The checks pass failures to reporting helpers.
 */
package app.util2;

import app.errors.ErrorReporter;
import app.logging.AppLogger;

import hi.n_2;

import ma.a0_2;
import ma.b0_2;
import ma.x_2;
import ma.y_2;

public abstract class ObjectPools {
    public static final a0_2 objectPool;
    public static final n_2 byteArrayPool;
    public static final x_2 charPool;
    public static final y_2 longPool;
    public static final b0_2 shortPool;

    static {
        objectPool = new a0_2(16);
        byteArrayPool = new n_2(13);
        charPool = new x_2(16);
        longPool = new y_2(16);
        shortPool = new b0_2(16);
    }

    /**
     * Returns at once for non-null input. A null instance sends the message to
     * ErrorReporter.reportNull.
     */
    public static void checkNotNull(Object instance, String message) {
        if (instance != null) {
            return;
        }
        ErrorReporter.reportNull(message);
    }

    /**
     * Zero and negative values fail. checkPositive(0, "count") passes 0, "count" and the " > 0
     * required" text to AppLogger.requirementFailed.
     */
    public static void checkPositive(int value, String string) {
        if (value <= 0) {
            AppLogger.requirementFailed(value, string, " > 0 required but it was ");
        }
    }
}
