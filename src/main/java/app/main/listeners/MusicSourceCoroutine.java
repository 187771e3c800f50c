package app.main.listeners;

import collections.CollectionsKt;
import collections.EmptyList;

import app.coroutine.Continuation2;

import functions.SuspendFunction2;

import java.util.ArrayList;
import java.util.Collection;

import app.coroutines2.SuspendLambda;

import logging.Logger2;

import me.obratix.obratix.models.Video;

import app.recentlyplayed.RecentlyPlayedRepository;

import scopes.CoroutineScope;

import sources.ConnectionHolder;

import stdlib.ResultHelper;
import stdlib.Unit;

import values.CapturedValue;

/**
 * One class holds coroutine bodies chosen by kind; payload is an Exception for 1, a CapturedValue
 * for 2 and a ConnectionHolder otherwise.
 */
public final class MusicSourceCoroutine extends SuspendLambda implements SuspendFunction2 {
    public final Object payload;
    public final int kind;

    public MusicSourceCoroutine(Object payload, Continuation2 continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        // Copies payload and kind into a fresh instance and ignores the scope argument; the cast
        // fails if payload doesn't match kind.
        switch (kind) {
            case 1:
                return new MusicSourceCoroutine((Exception) this.payload, continuation, 1);
            case 2:
                return new MusicSourceCoroutine((CapturedValue) this.payload, continuation, 2);
            default:
                return new MusicSourceCoroutine((ConnectionHolder) this.payload, continuation, 3);
        }
    }

    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a fresh instance started with Unit. Kind 2 expects a CapturedValue as
        // first argument, the others a CoroutineScope.
        switch (kind) {
            case 1:
                return ((MusicSourceCoroutine) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((MusicSourceCoroutine) create((CapturedValue) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((MusicSourceCoroutine) create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            // Kind 0, the first-launch check of MainActivity.onCreate, stands in that method again.
            case 1:
                ResultHelper.throwOnFailure(obj);
                ((Exception) this.payload).printStackTrace();
                return Unit.INSTANCE;
            case 2:
                ResultHelper.throwOnFailure(obj);
                // Returns the captured value unchanged.
                return (CapturedValue) this.payload;
            default:
                ConnectionHolder connectionHolder = (ConnectionHolder) this.payload;
                ResultHelper.throwOnFailure(obj);
                try {
                    RecentlyPlayedRepository recentlyPlayedRepository = (RecentlyPlayedRepository) connectionHolder.repository;
                    Iterable iterable = recentlyPlayedRepository.loadVideos();
                    // Presized to the iterable's size, or 10 when that size isn't known.
                    Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (Video video : (Iterable<Video>) iterable) {
                        collection.add(ConnectionHolder.toMusicItem(connectionHolder, video));
                    }

                    return collection;
                } catch (Exception exception) {
                    Logger2.error("loadRecentlyPlayed: error, ", exception.getMessage(), "MusicSource");
                    return EmptyList.INSTANCE;
                }
        }
    }
}
