/*
 * Function0 that lets a single class serve as several fragment callbacks. The constructor stores
 * the fragment and an integer selector, and invoke dispatches on that selector each time it is
 * called. The returned value is either a new checker object or Unit.
 */
package app.videos.listeners;

import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;

import com.firebase.ui.auth.AuthUI;
import kotlin.Unit;

import app.ui.OverlayPermissionChecker;


import kotlin.jvm.functions.Function0;

public final class DisplayVideosAction implements Function0 {
    /**
     * Selector read by invoke; it is fixed for the object's whole life.
     */
    public final int $type;
    public final DisplayVideosFragment this$0;

    public DisplayVideosAction(DisplayVideosFragment displayVideosFragment, int i) {
        this.$type = i;
        this.this$0 = displayVideosFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        DisplayVideosFragment displayVideosFragment;
        // Type 0 builds an OverlayPermissionChecker for the fragment. Every other type calls
        // launches the sign-in screen through appLauncher and returns Unit.
        switch (this.$type) {
            case 0:
                displayVideosFragment = this.this$0;
                // requireContext throws if the fragment is not attached, so this type must be
                // invoked while the fragment is attached.
                return new OverlayPermissionChecker(displayVideosFragment.requireContext(), displayVideosFragment);
            case 1:
                displayVideosFragment = this.this$0;
                // A fresh sign-in intent is built from the AuthUI singleton on every call and
                // handed to the fragment's launcher.
                displayVideosFragment.getAppLauncher().launch(AuthUI.getInstance().createSignInIntentBuilder().build());
                return Unit.INSTANCE;
            default:
                displayVideosFragment = this.this$0;
                displayVideosFragment.getAppLauncher().launch(AuthUI.getInstance().createSignInIntentBuilder().build());
                return Unit.INSTANCE;
        }
    }
}
