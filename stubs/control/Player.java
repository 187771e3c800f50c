/*
 * Stand-in for the pending back-stack operation of the fragment library that SessionController's
 * state 2 names (see Controller). Runs its listeners when flushed.
 */
package control;

import java.util.ArrayList;

public class Player {
    public boolean stopped;
    public ArrayList listeners;

    public void prepare() {
    }

    public void flush() {
        if (listeners != null) {
            for (Object listener : listeners) {
                ((Runnable) listener).run();
            }
        }
    }
}
