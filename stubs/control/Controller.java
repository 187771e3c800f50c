/*
 * Stand-in for the fragment library's back-stack internals that SessionController's state 2 (the
 * library's own back callback) names; the served androidx.fragment does this work itself. Only
 * the members that branch uses.
 */
package control;

import android.util.Log;

public class Controller {
    public Player player;
    public boolean isReleasing;

    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    /** Ends the running transition; with {@code now} it does so at once. */
    public void stop(boolean now) {
    }

    /** Forgets the state kept for the transition. */
    public void clear() {
    }
}
