/*
 * A context element that is also its own one-entry context chain. It keeps a fixed key and passes
 * lookup, combining and key removal to CommonUtils helpers. Folding applies the operation once, to
 * the initial value and this element.
 */
package app.coroutine;

import app.common.CommonUtils;

import app.functions.SuspendFunction2;

public abstract class AbstractContextElement implements ContextElement {
    public final ElementKey key;

    public AbstractContextElement(ElementKey key) {
        this.key = key;
    }

    @Override
    public final ElementKey getKey() {
        return key;
    }

    @Override
    public ContextElement get(ElementKey key) {
        return CommonUtils.getElement(this, key);
    }

    @Override
    public final Object fold(Object initial, SuspendFunction2 operation) {
        return operation.invoke(initial, this);
    }

    @Override public final ContextChain plus(ContextChain context) { return CommonUtils.plusContext(this, context); }

    @Override
    public ContextChain minusKey(ElementKey key) { return CommonUtils.minusElementKey(this, key); }
}
