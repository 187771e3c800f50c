/*
 * Subclass of KeyedValues whose copy constructor adds another instance's entries to its own map,
 * and whose get reads values from that map by key.
 */
package app.collections;

import java.util.LinkedHashMap;

public final class LinkedValueMap extends KeyedValues {
    public LinkedValueMap(int unused) {
        this(ListTypeToken.INSTANCE);
    }

    public LinkedValueMap(KeyedValues original) {
        original.getClass();
        LinkedHashMap copyData = original.map;
        copyData.getClass();
        map.putAll(copyData);
    }

    @Override
    public final Object get(ValueKey key) {
        return map.get(key);
    }
}
