/*
 * Runs one of four overlay actions for a FloatingViewManager, chosen by action code. 0 slides the
 * overlay in from below and 1 slides it out. 2 hides the controls, and any other code removes the
 * overlay window. Action 1 chains into action 3 through the animator's end action, so the view is
 * removed only after the slide-out finishes. Every step rechecks overlayView for null, because the
 * view may be gone when the task runs.
 */
package app.floating.player;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class OverlayTask implements Runnable {
    public final int action;
    public final FloatingViewManager overlay;

    public OverlayTask(FloatingViewManager overlay, int action) {
        this.action = action;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                FloatingViewManager manager = this.overlay;
                View view = manager.overlayView;
                // The offset defaults to 200 px when there is no view or its height is 0 or less,
                // for example before layout. A laid-out 480 px view uses 480 instead.
                int i = 200;
                if (view != null) {
                    int height = view.getHeight();
                    Integer currentHeight = height;
                    if (height <= 0) {
                        currentHeight = null;
                    }
                    if (currentHeight != null) {
                        i = currentHeight;
                    }
                }
                View view1 = manager.overlayView;
                if (view1 != null) {
                    // Jumps the view fully below its place first, then animates it back to 0 over
                    // 300 ms.
                    view1.setTranslationY(i);
                }
                View view2 = manager.overlayView;
                if (view2 != null) {
                    ViewPropertyAnimator animator = view2.animate();
                    if (animator != null) {
                        ViewPropertyAnimator withY = animator.translationY(0.0F);
                        if (withY != null) {
                            ViewPropertyAnimator withDuration = withY.setDuration(300);
                            if (withDuration != null) {
                                withDuration.start();
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                FloatingViewManager manager = this.overlay;
                View view = manager.overlayView;
                int i = 200;
                if (view != null) {
                    int height = view.getHeight();
                    Integer currentHeight = height;
                    if (height <= 0) {
                        currentHeight = null;
                    }
                    if (currentHeight != null) {
                        i = currentHeight;
                    }
                }
                View view1 = manager.overlayView;
                if (view1 != null) {
                    ViewPropertyAnimator animator = view1.animate();
                    if (animator != null) {
                        // The height is measured just as for action 0, so a 480 px view slides
                        // down 480 px over 300 ms.
                        ViewPropertyAnimator withY = animator.translationY(i);
                        if (withY != null) {
                            ViewPropertyAnimator withDuration = withY.setDuration(300);
                            if (withDuration != null) {
                                // Removal is queued as action 3 and runs only when the animation
                                // ends.
                                ViewPropertyAnimator withEnd = withDuration.withEndAction(new OverlayTask(manager, 3));
                                if (withEnd != null) {
                                    withEnd.start();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 2:
                this.overlay.hideControls();
                break;
            // Any code other than 0 to 2 lands here, including the 3 queued by the slide-out.
            default: {
                FloatingViewManager manager = this.overlay;
                if (manager.shown) {
                    // The flag is cleared before removeView, so a second run, or a removal that
                    // throws, leaves shown false and does not try again. Exceptions are swallowed.
                    manager.shown = false;
                    try {
                        manager.windowManager.removeView(manager.overlayView);
                    } catch (Exception ignored) {
                        return;
                    }
                    break;
                }
                break;
            }
        }
    }
}
