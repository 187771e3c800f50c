/*
 * Contract for an immutable chain of keyed elements that can be searched, folded, combined and
 * stripped of a key.
 */
package app.coroutine;

import app.functions.SuspendFunction2;

public interface ContextChain {
    Object fold(Object initial, SuspendFunction2 operation);
    ContextElement get(ElementKey key);
    ContextChain plus(ContextChain context);

    ContextChain minusKey(ElementKey key);
}
