/*
 * Shared no-argument function whose invoke always returns Boolean.FALSE; the INSTANCE field lets
 * callers reuse one object.
 */
package app.main.listeners;

import kotlin.jvm.functions.Function0;

public final class FalseSupplier implements Function0 {
    public static final FalseSupplier INSTANCE = new FalseSupplier();

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }
}
