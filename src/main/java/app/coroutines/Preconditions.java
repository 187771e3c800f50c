/*
 * Gathers argument, state, index and null checks that throw the standard exceptions, plus the step
 * that posts the floating player's now-playing notification. The checks return nothing or return
 * their input, so they can be used inline. showNotification builds the two pending intents and
 * hands them, with the session and the notification manager, to a Glide target that builds the
 * notification once the thumbnail bitmap is ready.
 */
package app.coroutines;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;

import app.ui.NowPlayingNotifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;
import me.obratix.obratix.ui.main.MainActivity;

/**
 * Static helpers shared by several classes.
 */
public final class Preconditions {
    /**
     * The constructor is private so the class is used only through its static methods.
     */
    private Preconditions() {}

    /**
     * Throws IllegalArgumentException without a message.
     */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /** Throws IllegalStateException with the message when the condition is false. */
    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** Throws IllegalStateException with the template's %s filled from arg when the condition is false. */
    public static void checkState(Object arg, String template, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(String.format(template, arg));
        }
    }

    /**
     * Valid indexes run from 0 to size - 1. With size 3, index 2 is returned and 3 or -1 throws.
     * With size 0, every index throws.
     */
    public static int checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }

    /**
     * Returns the reference so the check can wrap an expression. A null errorMessage gives the
     * message "null".
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Loads the video's thumbnail and then posts the now-playing notification (id 3) through
     * NowPlayingNotifier, which hands the notification to callback. Tapping it opens the app;
     * dismissing it sends the session a stop.
     */
    public static void showNotification(PlayerOneService service, Video video, MediaSessionCompat mediaSession,
                                        boolean isPlaying, Function1<Object, Unit> callback) {
        Intent openIntent = new Intent(service, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service, and SINGLE_TOP reuses
        // MainActivity when it is already on top.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UPDATE_CURRENT refreshes the extras of an existing pending intent with request code 0.
        // IMMUTABLE keeps the receiver from changing the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deleteIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                PlaybackStateCompat.ACTION_STOP);
        NotificationManager notificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Glide.with(service).asBitmap().load(video.getThumbnail()).into(new NowPlayingNotifier(service,
                mediaSession, contentIntent, video, service.getString(R.string.app_name), isPlaying,
                deleteIntent, notificationManager, callback));
    }
}
