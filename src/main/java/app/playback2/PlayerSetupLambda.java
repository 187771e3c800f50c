/*
 * One suspend-lambda class serving three jobs, selected by kind. Kind 0 puts the
 * MediaMetadataCompat payload on the shared media session, if there is one, and refreshes the
 * notification as PLAYING. Kind 1 is a preferences edit block: create stores the
 * MutablePreferences it receives in payload, and invokeSuspend writes the Long extra under the key
 * held in subject. Kind 2 decodes an AppConfig from a Firebase DataSnapshot and saves its
 * force-player flag to shared preferences. For every kind, invoke builds a fresh copy with create
 * and runs invokeSuspend at once.
 */
package app.playback2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.MediaMetadataCompat;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.google.firebase.database.DataSnapshot;

import kotlin.jvm.functions.Function2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;


import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import app.ui.AppUtils;

import me.obratix.obratix.models.AppConfig;
import me.obratix.obratix.models.Video;

public final class PlayerSetupLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    /**
     * Not final because kind 1 only receives its payload in create, from the MutablePreferences
     * being edited.
     */
    public Object payload;
    public final Object subject;
    public final Object extra;

    public PlayerSetupLambda(Object payload, Context subject, Object extra, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.payload = payload;
        this.subject = subject;
        this.extra = extra;
        // 0 : MediaMetadataCompat, Context, Video
        // 2 : DataSnapshot, Context, String
    }


    /**
     * Kind 1 constructor; payload stays null until create supplies the preferences to edit.
     */
    public PlayerSetupLambda(Preferences.Key subject, Long extra, Continuation completion) {
        super(2, completion);
        this.kind = 1;
        this.subject = subject;
        this.extra = extra;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                return new PlayerSetupLambda((MediaMetadataCompat) payload, (Context) subject, (Video) extra, completion, 0);
            case 1:
                PlayerSetupLambda lambda = new PlayerSetupLambda((Preferences.Key) subject, (Long) extra, completion);
                // value is the MutablePreferences passed to invoke, so each edit run targets its
                // own preferences object.
                lambda.payload = value;
                return lambda;
            default:
                return new PlayerSetupLambda((DataSnapshot) payload, (Context) subject, (String) extra, completion, 2);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Continuation completion = (Continuation) p2;
        switch (kind) {
            case 0:
                PlayerSetupLambda lambda = (PlayerSetupLambda) create((CoroutineScope)p1, completion);
                // The result of invokeSuspend is returned directly; each kind completes without
                // suspending and yields Unit.
                return lambda.invokeSuspend(Unit.INSTANCE);
            case 1:
                lambda = (PlayerSetupLambda) create((MutablePreferences) p1, completion);
                return lambda.invokeSuspend(Unit.INSTANCE);
            default:
                PlayerSetupLambda l = (PlayerSetupLambda) create((CoroutineScope) p1, completion);
                return l.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Context context2;
        switch (kind) {
            case 0:
                ResultKt.throwOnFailure($result);
                context2 = (Context) this.subject;
                android.support.v4.media.session.MediaSessionCompat mediaSession = PlaybackManager.mediaSession;

                // Before any session exists, the metadata update is skipped, but the notification
                // is still refreshed.
                if (mediaSession != null) {
                    mediaSession.setMetadata((MediaMetadataCompat) this.payload);
                }

                kotlinx.coroutines.CoroutineScope scope2 = PlaybackManager.scope;
                PlaybackManager.updateNotification(context2, PlayerState.PLAYING);
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure($result);
                ((MutablePreferences) this.payload).set((Preferences.Key) this.subject, (Long) this.extra);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure($result);
                DataSnapshot snapshot = (DataSnapshot) this.payload;
                // A missing node or a null decoded config ends with Unit and leaves the stored
                // flag unchanged.
                if (snapshot.exists()) {
                    AppConfig config = (AppConfig) snapshot.getValue(AppConfig.class);
                    if (config != null) {
                        Object logger1 = AppUtils.cache;

                        config.getForceYTPlayer();

                        // Exceptions thrown while saving are caught here, so the lambda still
                        // returns Unit.
                        try {
                            context2 = (Context) this.subject;
                            // The flag is written to the private SETTINGS_PREF_KEY file under
                            // FORCE_YT_PLAYER; apply updates memory at once and writes to disk in
                            // the background.
                            SharedPreferences prefs = context2.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE);
                            prefs.getClass();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("FORCE_YT_PLAYER", config.getForceYTPlayer());
                            editor.apply();

                            config.getForceYTPlayer();

                        } catch (Exception e) {
                            Object logger = AppUtils.cache;
                            e.toString();
                        }
                    } else {
                        Object logger1 = AppUtils.cache;
                    }

                } else {
                    Object logger1 = AppUtils.cache;
                }

                return Unit.INSTANCE;
        }
    }
}
