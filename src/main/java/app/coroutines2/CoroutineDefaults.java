/*
 * Holds static error-policy state: a mutable current-handler slot and a shared default policy
 * built from three null arguments.
 */
package app.coroutines2;

import app.policy.ErrorPolicy;

public abstract class CoroutineDefaults {
    public static ErrorPolicy currentHandler;
    public static final ErrorPolicy DEFAULT_HANDLER = new ErrorPolicy(null, null, null);

    public static final void consumeInt(int i) {
        Integer valueOf = Integer.valueOf(i);
    }
}
