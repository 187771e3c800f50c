/*
 * Run when overlay permission is already granted at request time.
 */
package app.ui;

public interface OverlayGrantedCallback {
    void onGranted();
}
