package app.main.listeners;

import callbacks.ListTypeToken;
import callbacks.ListenerEntry;

import control.Controller;
import control.Player;

import holders.NavHolder;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import observers.StateObserver;

import runnables.Settings2;

/**
 * Only state 2 does anything on release, and then session must be a Controller. The two-argument
 * constructors set enabled to true or false.
 */
public final class SessionController {
    public int state;
    public boolean enabled;
    public Object session;
    public final ArrayList children;
    public final CopyOnWriteArrayList listeners;

    public SessionController(boolean enabled) {
        this.children = new ArrayList();
        this.enabled = enabled;
        listeners = new CopyOnWriteArrayList();
    }

    public void release() {
        switch (state) {
            case 2:
                Controller controller = (Controller) session;
                if (Controller.isLoggable(3)) {
                    Objects.toString(controller);
                }
                if (Controller.isLoggable(3)) {
                    Objects.toString(controller.player);
                }
                Player player = controller.player;
                // Once player is null this does nothing, so a second release call is a no-op.
                if (player != null) {
                    player.stopped = false;
                    player.prepare();
                    Player player2 = controller.player;
                    Settings2 settings2 = new Settings2(controller, 14);
                    // The listener list is created on first use.
                    if (player2.listeners == null) {
                        player2.listeners = new ArrayList();
                    }
                    player2.listeners.add(settings2);

                    // Order matters: flush first, then isReleasing is true only while stop(true)
                    // and clear() run, and player is dropped last.
                    controller.player.flush();
                    controller.isReleasing = true;
                    controller.stop(true);
                    controller.clear();
                    controller.isReleasing = false;
                    controller.player = null;
                }
                break;
            default:

                break;
        }
    }

    public final void onReset() {

    }

    public final void addListener(ListTypeToken listener) {

    }

    public final void removeListener(ListTypeToken listener) {

    }

    /**
     * Each child's state is its own active flag AND value; refresh is called only for children
     * whose state changed. Active true with value false gives false.
     */
    public final void setEnabled(boolean value) {
        enabled = value;
        for (ListenerEntry child : (ArrayList<ListenerEntry>) children) {
            boolean newActive = child.active && value;
            if (child.state != newActive) {
                child.state = newActive;
                NavHolder nav = child.nav;
                if (nav != null) {
                    StateObserver controller = (StateObserver) nav.controller;
                    if (controller != null) {
                        controller.refresh();
                    }
                }
            }
        }
    }

    public SessionController(Object session, int state) {
        this(true);
        this.state = state;
        this.session = session;
    }

    public SessionController(int state, Object session, boolean x) {
        // x is not used; this form always starts disabled.
        this(false);
        this.state = state;
        this.session = session;
    }
}
