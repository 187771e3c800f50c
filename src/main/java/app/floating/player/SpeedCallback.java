/*
 * Receives the new playback speed as a double.
 */
package app.floating.player;

public interface SpeedCallback {
    void onSpeedChanged(double speed);
}
