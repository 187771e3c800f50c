/*
 * Coroutine body that brings up playback controls for a video. It builds and activates a media
 * session in the PLAYING state, with the given metadata and a callback bound to the player
 * fragment. It then publishes the session and an audio focus request through PlaybackManager's
 * static fields, asks for focus, creates the notification channel and posts the first
 * notification. create copies the captured context, video, metadata and fragment into a fresh
 * instance for each run, and invoke runs the body straight through.
 */
package app.playback2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import app.playback.MediaSessionCallback;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment;

public final class MediaSessionInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Video video;
    public final MediaMetadataCompat mediaMetadata;
    public final YoutubePlayerFragment fragment;

    /**
     * Arity 2 matches the (scope, continuation) shape in which invoke is called.
     */
    public MediaSessionInitializer(Context context, Video video, MediaMetadataCompat mediaMetadata, YoutubePlayerFragment youtubePlayer, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.video = video;
        this.mediaMetadata = mediaMetadata;
        this.fragment = youtubePlayer;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new MediaSessionInitializer(this.context, this.video, this.mediaMetadata, this.fragment, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Continuation completion = (Continuation) p2;
        // A fresh instance per call keeps each run's state apart from this captured template.
        MediaSessionInitializer initializer = (MediaSessionInitializer) create((CoroutineScope)p1, completion);
        Unit unit = Unit.INSTANCE;
        // The value of invokeSuspend is not used; this body always finishes with Unit and never
        // suspends.
        initializer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the resumption value carries a failure.
        ResultKt.throwOnFailure($result);

        // Set up the media session before publishing it
        kotlinx.coroutines.CoroutineScope scope = PlaybackManager.scope;
        Context context2 = this.context;
        android.support.v4.media.session.MediaSessionCompat mediaSession = new android.support.v4.media.session.MediaSessionCompat(context2, "YouTubePlayerSession");
        kotlinx.coroutines.CoroutineScope scope2 = PlaybackManager.scope;
        PlayerState state = PlayerState.PLAYING;

        // Reports position 0 as playback begins.
        mediaSession.setPlaybackState(PlaybackManager.buildPlaybackState(state, 0L));
        mediaSession.setMetadata(this.mediaMetadata);
        // Session transport callbacks go to a MediaSessionCallback built with the fragment and
        // kind 1.
        mediaSession.setCallback(new MediaSessionCallback(this.fragment, 1), null);
        mediaSession.setActive(true);

        PlaybackManager.mediaSession = mediaSession;

        // Initialize AudioAttributes and AudioFocusRequest
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(2).build();

        // Usage 1 and content type 2 are the platform's media usage and music content constants,
        // and focus type 1 is AUDIOFOCUS_GAIN; accepting delayed gain allows the grant to arrive
        // later.
        PlaybackManager.audioFocusRequest = new AudioFocusRequest.Builder(1)
                .setAudioAttributes(audioAttributes).setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(PlaybackManager.sharedHelper).build();

        AudioFocusRequest focusRequest = PlaybackManager.audioFocusRequest;

        // Focus is requested only when both the request and PlaybackManager.audioManager are set;
        // otherwise the step is skipped silently.
        if (focusRequest != null) {
            AudioManager audioManager = PlaybackManager.audioManager;
            if (audioManager != null) {
                audioManager.requestAudioFocus(focusRequest);
            }
        }

        // Create notification channel and show initial notification
        NotificationChannel mChannel =
                new NotificationChannel("youtube_player_channel",
                        "YouTube Player",
                        NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("Notifications for YouTube video playback");

        // getClass forces a NullPointerException if the notification service is unavailable,
        // before the cast.
        Object systemService = context2.getSystemService(Context.NOTIFICATION_SERVICE);
        systemService.getClass();
        ((NotificationManager) systemService).createNotificationChannel(mChannel);

        // Runs after the channel is created, because on Android 8 and later a notification posted
        // to a channel that does not exist is not shown.
        PlaybackManager.updateNotification(context2, state);
        Unit unit = Unit.INSTANCE;
        return unit;
    }
}
