package app.videos.listeners;

import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment;

import app.core.Unit;

import app.ui.OverlayPermissionChecker;

import app.codec.HexCodec;

import app.functions.Function0;

/**
 * One Function0 serving several fragment actions, chosen by $type.
 */
public final class DisplayVideosAction implements Function0 {
    public final int $type;
    public final DisplayVideosFragment this$0;

    public DisplayVideosAction(DisplayVideosFragment displayVideosFragment, int i) {
        this.$type = i;
        this.this$0 = displayVideosFragment;
    }

    @Override // app.functions.Function0
    public final Object invoke() {
        DisplayVideosFragment displayVideosFragment;
        // Type 0 builds an OverlayPermissionChecker for the fragment. Every other type calls
        // appLauncher.a with HexCodec.launchInput() and returns Unit.
        switch (this.$type) {
            case 0:
                displayVideosFragment = this.this$0;
                return new OverlayPermissionChecker(displayVideosFragment.m0(), displayVideosFragment);
            case 1:
                displayVideosFragment = this.this$0;
                displayVideosFragment.appLauncher.a(HexCodec.launchInput());
                return Unit.instance;
            default:
                displayVideosFragment = this.this$0;
                displayVideosFragment.appLauncher.a(HexCodec.launchInput());
                return Unit.instance;
        }
    }
}
