/*
 * Stand-in for the fragment library's callback that runs when a pending back-stack operation of
 * the Controller is flushed (see control.Controller); it has nothing to do here.
 */
package runnables;

public class Settings2 implements Runnable {
    public Settings2(Object controller, int kind) {
    }

    @Override
    public void run() {
    }
}
