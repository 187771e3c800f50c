/*
 * Implements Kotlin Lazy with a mode flag. Mode 1 leaves both fields null, and other modes prefill
 * them with empty lists. getValue calls the initializer only when value holds
 * UNINITIALIZED_VALUE.INSTANCE, then caches the result and drops the initializer.
 */
package data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final class LazyHolder implements Serializable, Lazy {
    /**
     * Must be a Function0 whenever value is UNINITIALIZED_VALUE.INSTANCE. Otherwise getValue never
     * reads it.
     */
    public Object initializer;
    public Object value;

    public final int kind;

    public LazyHolder(int type) {
        this.kind = type;
        switch (kind) {
            case 1:
                return;
            default:
                List initialList = new ArrayList();
                List valueList = new ArrayList();
                this.initializer = initialList;
                this.value = valueList;
                return;
        }
    }

    @Override
    public final Object getValue() {
        // The initializer runs only when value is UNINITIALIZED_VALUE.INSTANCE; a null or list value from
        // the constructor is returned as is.
        if (value == UNINITIALIZED_VALUE.INSTANCE) {
            Function0 initializerFunction = (Function0) initializer;
            initializerFunction.getClass();
            Object computed = initializerFunction.invoke();
            this.value = computed;
            // Clearing the initializer releases whatever it captured once the value is cached.
            this.initializer = null;
        }
        return this.value;
    }

    @Override
    public final boolean isInitialized() {
        // Null counts as initialized, so a new mode-1 holder reports true.
        return value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public final String toString() {
        switch (kind) {
            case 1:
                // Checks value directly first, so printing an unset holder never runs the
                // initializer.
                return value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
            default:
                return super.toString();
        }
    }
}
