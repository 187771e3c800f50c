/*
 * Suspend lambda that runs one of several short bodies selected by kind: print a stored exception,
 * hand back a stored reference, or load recently played videos and convert them to metadata.
 * create builds a fresh instance carrying the same payload for each run, and invoke starts that
 * instance with Unit, so the real work happens in invokeSuspend. Failures while loading the videos
 * are logged and turn into an empty list instead of reaching the caller.
 */
package app.main.listeners;

import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import me.obratix.obratix.models.Video;

import app.recentlyplayed.RecentlyPlayedRepository;

import kotlinx.coroutines.CoroutineScope;

import app.music.ConnectionHolder;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.jvm.internal.Ref;

/**
 * One class holds coroutine bodies chosen by kind; payload is an Exception for 1, a Ref.ObjectRef
 * for 2 and a ConnectionHolder otherwise.
 */
public final class MusicSourceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object payload;
    /**
     * Selects the body in create, invoke and invokeSuspend; any value other than 1 or 2 takes the
     * recently-played path.
     */
    public final int kind;

    public MusicSourceCoroutine(Object payload, Continuation continuation, int kind) {
        // Arity 2 matches Function2: a first argument plus the continuation.
        super(2, continuation);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kind) {
            case 1:
                return new MusicSourceCoroutine((Exception) this.payload, continuation, 1);
            case 2:
                return new MusicSourceCoroutine((Ref.ObjectRef) this.payload, continuation, 2);
            default:
                // Any kind other than 1 or 2 is rebuilt as kind 3, which still falls into the
                // default branches.
                return new MusicSourceCoroutine((ConnectionHolder) this.payload, continuation, 3);
        }
    }

    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a fresh instance started with Unit. Kind 2 expects a Ref.ObjectRef as
        // first argument, the others a CoroutineScope.
        switch (kind) {
            case 1:
                return ((MusicSourceCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((MusicSourceCoroutine) create((Ref.ObjectRef) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((MusicSourceCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            // Kind 0, the first-launch check of MainActivity.onCreate, stands in that method again.
            case 1:
                // Rethrows if the coroutine was resumed with a failure result, before the
                // exception is printed.
                ResultKt.throwOnFailure(obj);
                ((Exception) this.payload).printStackTrace();
                return Unit.INSTANCE;
            case 2:
                ResultKt.throwOnFailure(obj);
                // The reference goes back unchanged, so the caller reads whatever it holds.
                return (Ref.ObjectRef) this.payload;
            default:
                ConnectionHolder connectionHolder = (ConnectionHolder) this.payload;
                // The failure check sits outside the try, so a failed resume propagates and is not
                // logged.
                ResultKt.throwOnFailure(obj);
                try {
                    RecentlyPlayedRepository recentlyPlayedRepository = connectionHolder.getRecentlyPlayed();
                    Iterable iterable = recentlyPlayedRepository.loadVideos();
                    // Presizes the list to the source's size when it is a collection, else 10; for
                    // example, 25 videos give capacity 25.
                    Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (Video video : (Iterable<Video>) iterable) {
                        collection.add(connectionHolder.toMetadata(video));
                    }

                    return collection;
                } catch (Exception exception) {
                    Log.e("MusicSource", "loadRecentlyPlayed: error, " + exception.getMessage());
                    return EmptyList.INSTANCE;
                }
        }
    }
}
