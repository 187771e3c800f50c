/*
 * Continuation state for PlaybackManager.buildMetadata. Resuming stores the value, sets the sign
 * bit of label, and re-enters buildMetadata with this continuation.
 */
package app.playback2;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import me.obratix.obratix.models.Video;

public final class PlayVideoContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public long position;
    public Video video;
    public Context context;

    public PlayVideoContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks this as a re-entry, so the suspending method can resume from its
        // saved label rather than start over.
        this.label |= Integer.MIN_VALUE;
        kotlinx.coroutines.CoroutineScope scope2 = PlaybackManager.scope;
        return PlaybackManager.INSTANCE.buildMetadata(null, null, 0L, this);
    }
}
