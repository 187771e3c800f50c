/*
 * Context chain with no elements. Folding returns the initial value, and lookups find nothing.
 * Adding a context yields that context, and removing a key returns this same empty chain.
 */
package app.coroutine;

import app.functions.SuspendFunction2;

import java.io.Serializable;

public final class EmptyContext implements ContextChain, Serializable {
    public static final EmptyContext instance  = new EmptyContext();
    public final Object fold(Object initial, SuspendFunction2 operation) { return initial; }
    public final ContextElement get(ElementKey key) {
        // The getClass call only forces a NullPointerException for a null key.
        key.getClass();
        return null;
    }
    public final ContextChain plus(ContextChain context) {
        context.getClass();
        return context;
    }

    @Override
    public final ContextChain minusKey(ElementKey key) {
        key.getClass();
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    public final String toString() { return "EmptyCoroutineContext"; }
}
