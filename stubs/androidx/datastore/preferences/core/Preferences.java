/*
 * Stand-in for Jetpack DataStore's Preferences (androidx.datastore:datastore-preferences-core),
 * which no registry here serves: a typed key and the values read by key.
 */
package androidx.datastore.preferences.core;

import java.util.HashMap;
import java.util.Map;

public abstract class Preferences {
    final Map<Key<?>, Object> values = new HashMap<>();

    public static final class Key<T> {
        public final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key && ((Key<?>) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    public Map<Key<?>, Object> asMap() {
        // Gives a mutable copy, whereas DataStore's asMap gives an unmodifiable map.
        return new HashMap<>(values);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) values.get(key);
    }
}
