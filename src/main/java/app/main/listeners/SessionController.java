/*
 * Back-press callback that also tears down a playback controller, with behavior chosen by state.
 * In state 0 with an activity as session, the back press is passed on to the activity's
 * dispatcher. In every other case release runs, which acts only in state 2: it resets and prepares
 * the player, registers a listener, flushes and stops the controller, then drops the player.
 */
package app.main.listeners;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import control.Controller;
import control.Player;

import java.util.ArrayList;
import java.util.Objects;

import runnables.Settings2;

public final class SessionController extends OnBackPressedCallback {
    public int state;
    public Object session;

    @Override
    public void handleOnBackPressed() {
        // State 0 is the main screen's: back goes to the navigation graph, else closes the screen.
        if (state == 0 && session instanceof ComponentActivity) {
            // Disabling first keeps the dispatcher from calling this same callback again and
            // recursing; re-enabling afterward lets later back presses arrive.
            setEnabled(false);
            ((ComponentActivity) session).getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
            return;
        }
        release();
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
                // With no player there is nothing to release, so a second call after player is set
                // to null does nothing.
                if (player != null) {
                    player.stopped = false;
                    player.prepare();
                    Player player2 = controller.player;
                    Settings2 settings2 = new Settings2(controller, 14);
                    // The listener list is created lazily before the Settings2 listener is added.
                    if (player2.listeners == null) {
                        player2.listeners = new ArrayList();
                    }
                    player2.listeners.add(settings2);

                    controller.player.flush();
                    // isReleasing is true only while stop and clear run.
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

    public SessionController(Object session, int state) {
        // This constructor registers the callback enabled.
        super(true);
        this.state = state;
        this.session = session;
    }

    public SessionController(int state, Object session, boolean x) {
        // This constructor starts the callback disabled but otherwise sets the same fields.
        super(false);
        this.state = state;
        this.session = session;
    }
}
