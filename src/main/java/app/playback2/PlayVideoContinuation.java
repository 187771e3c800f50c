package app.playback2;

import android.content.Context;

import app.coroutine.Continuation2;

import app.coroutines2.SuspendContinuation;

import me.obratix.obratix.models.Video;

public final class PlayVideoContinuation extends SuspendContinuation {
    public int label;
    public Object result;
    public long position;
    public Video video;
    public Context context;

    public PlayVideoContinuation(Continuation2 completion) {
        super(completion);
    }

    /**
     * Saves the resumed value, sets the sign bit of label, and re-enters buildMetadata with this
     * object as its continuation.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        app.threadlocal.ContextScope scope2 = PlaybackManager.scope;
        return PlaybackManager.buildMetadata(null, null, 0L, this);
    }
}
