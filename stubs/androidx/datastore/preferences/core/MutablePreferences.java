/*
 * Stand-in for Jetpack DataStore's MutablePreferences (see Preferences): the values an edit sets.
 */
package androidx.datastore.preferences.core;

public final class MutablePreferences extends Preferences {
    public <T> void set(Key<T> key, T value) {
        // Unlike DataStore's set, this stub has no frozen-state check.
        values.put(key, value);
    }

    public void remove(Key<?> key) {
        values.remove(key);
    }
}
