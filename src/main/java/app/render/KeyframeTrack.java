/*
 * Finds which keyframe in a list covers a progress value and caches it, so advanceTo searches only
 * when the value leaves the current range. isCurrentValid compares the current keyframe and a
 * value with those from the previous call, then records the new pair. The context constructor puts
 * a context, its activity manager and a display helper into the same fields. The list methods
 * therefore work only on instances built from a list.
 */
package app.render;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import app.messaging.NotificationHelper;

public final class KeyframeTrack implements animation.KeyframeSource {
    public final Object keyframes;
    public Object previousKeyframe;
    public Object currentKeyframe;
    /**
     * In the list form, -1 makes the first isCurrentValid call report a change unless it is passed
     * -1.
     */
    public float scale;

    // This constructor stores the context, its activity manager and a display helper in the shared fields
    public KeyframeTrack(Context context) {
        scale = 1.0f;
        keyframes = context;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        currentKeyframe = am;
        previousKeyframe = new NotificationHelper(context.getResources().getDisplayMetrics(), 14);
        // Check if we're running on a low ram device
        if (am.isLowRamDevice()) {
            scale = 0.0f;
        }
    }

    public KeyframeTrack(List keyframes) {
        previousKeyframe = null;
        scale = -1.0f;
        this.keyframes = keyframes;
        // The list must not be empty, because findKeyframe reads its last element first.
        currentKeyframe = findKeyframe(0.0F);
    }

    public timeline.Keyframe findKeyframe(float value) {
        final List keyframes1 = (List) this.keyframes;
        final timeline.Keyframe keyframe = (timeline.Keyframe) keyframes1.get(keyframes1.size() - 1);
        if (value >= keyframe.getStart()) {
            return keyframe;
        }
        // Scans from the second-last index down to 1 and skips the current keyframe. For example,
        // with four keyframes it checks indices 2 and then 1, and it falls back to index 0.
        for (int i = keyframes1.size() - 2; i >= 1; i--) {
            final timeline.Keyframe keyframe2 = (timeline.Keyframe) keyframes1.get(i);
            if ((timeline.Keyframe) this.currentKeyframe == keyframe2) continue;
            if (value >= keyframe2.getStart() && value < keyframe2.getEnd()) {
                return keyframe2;
            }
        }
        return (timeline.Keyframe) keyframes1.get(0);
    }

    @Override
    public final boolean isCurrentValid(final float value) {
        timeline.Keyframe previousKeyframe = (timeline.Keyframe) this.previousKeyframe;
        timeline.Keyframe currentKeyframe = (timeline.Keyframe) this.currentKeyframe;
        if (previousKeyframe == currentKeyframe && this.scale == value) {
            return true;
        }
        this.previousKeyframe = currentKeyframe;
        this.scale = value;
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final timeline.Keyframe getCurrentKeyframe() {
        return (timeline.Keyframe) currentKeyframe;
    }

    @Override
    public final boolean advanceTo(final float value) {
        if (((timeline.Keyframe) this.currentKeyframe).getStart() <= value
                && value < ((timeline.Keyframe) this.currentKeyframe).getEnd()) {
            // Inside the current range, a constant keyframe reports no change and any other
            // keyframe reports one.
            return !((timeline.Keyframe) this.currentKeyframe).isConstant();
        }
        this.currentKeyframe = this.findKeyframe(value);
        // Leaving the current range always reports a change.
        return true;
    }

    @Override
    public final float getEndProgress() {
        List keyframes = (List) this.keyframes;
        return ((timeline.Keyframe)keyframes.get(keyframes.size() - 1)).getEnd();
    }

    @Override
    public final float getStartProgress() {
        return ((timeline.Keyframe)((List) keyframes).get(0)).getStart();
    }
}
