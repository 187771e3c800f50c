package data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import functions.Function0;
import runtime.LazyValue;
import runtime.Uninitialized;

public final class LazyHolder implements Serializable, LazyValue {
    public Object initializer;
    public Object value;

    public final int kind;

    /**
     * Kind 1 leaves both fields null. Any other kind sets both to new empty lists.
     */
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
        // The initializer runs only when value is Uninitialized.VALUE; a null or list value from
        // the constructor is returned as is.
        if (value == Uninitialized.VALUE) {
            Function0 initializerFunction = (Function0) initializer;
            initializerFunction.getClass();
            Object computed = initializerFunction.invoke();
            this.value = computed;
            // Dropped after first use so the initializer is never run again.
            this.initializer = null;
        }
        return this.value;
    }

    public final String toString() {
        switch (kind) {
            case 1:
                // Avoids forcing initialization just to print.
                return value != Uninitialized.VALUE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
            default:
                return super.toString();
        }
    }
}
