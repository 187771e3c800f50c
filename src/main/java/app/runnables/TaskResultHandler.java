/*
 * One callback object acts as a Task failure, success, completion and continuation listener and as
 * a track-info factory, reading four untyped captured values whose meaning depends on the callback
 * invoked and on mode. create builds the video track list for one track group. onComplete either
 * stores email-link data after a link is sent or writes a playlist's videos to the database.
 * onFailure forwards an error to a credential callback, or answers an account collision by looking
 * up the email's providers and chaining a new instance whose onSuccess turns that list into a
 * failure result. then clears stored email-link data and links a pending credential to the
 * signed-in user.
 */
package app.runnables;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.CancellationSignal;


import app.auth.ui.AuthResult;
import com.google.firebase.auth.AuthCredential;
import app.auth.ui.AuthTabsBinder;
import app.auth.ui.CodedException;
import app.auth.ui.RecoverableException;
import app.auth.ui.ResultException;
import app.coroutines.Preconditions;
import app.userplaylists.UserPlaylistsFragment;


import authdata.FlowParameters;
import authdata.Resource;

import authstore.EmailLinkStore;
import authstore.MediaSessionHolder;

import collect.ArrayFixedList;
import collect.FixedList;
import collect.FixedListBuilder;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import credentials.Callback2;

import emaillink.EmailLinkSignInHandler;
import emaillink.SendEmailLinkHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import linking.CollisionException;
import linking.LinkingSignInHandler;
import linking.ProviderInfo;

import listeners.CompletionCallback;

import me.obratix.obratix.models.Playlist;
import me.obratix.obratix.models.Video;

import media.Format;
import media.TrackGroup;

import playlistui.SaveTarget;

import selection.SelectionParameters;
import selection.TrackInfoFactory;
import selection.VideoTrackInfo;

import session.SessionResult;

import util.AppConstants;

public final class TaskResultHandler implements OnFailureListener, OnSuccessListener, OnCompleteListener, Continuation, TrackInfoFactory {

    // Selects which callback body runs for the captured values
    public final int mode;
    /**
     * Each callback casts these four values to the types it expects, so the constructor's argument
     * order must match the cast order in the callback the instance will serve.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public TaskResultHandler(Object runnable, Object task, Object offset, Object extremeOffsetsComputer, int switchingField) {
        this.mode = switchingField;
        this.first = runnable;
        this.second = task;
        this.third = offset;
        this.fourth = extremeOffsetsComputer;
    }

    /**
     * first is read as the selection parameters, second as the audio language, third as an int
     * array indexed by groupIndex whose entry is passed on as rendererType, and fourth as an
     * optional size cap. Each format gets a VideoTrackInfo whose last flag says whether its pixel
     * count is within the smallest pixel count among formats that nearly fill the cap.
     */
    @Override
    public ArrayFixedList create(int groupIndex, TrackGroup trackGroup, int[] formatSupport) {
        SelectionParameters parameters = (SelectionParameters) this.first;
        String selectedAudioLanguage = (String) this.second;
        int[] maxVideoSizeSvc = (int[]) this.third;
        Point maxVideoSizeHdrExtremeOffsets = (Point) this.fourth;
        int rendererType = maxVideoSizeSvc[groupIndex];
        // A null fourth value falls back to the viewport size from the parameters.
        int maxVideoWidth = maxVideoSizeHdrExtremeOffsets != null ? maxVideoSizeHdrExtremeOffsets.x : parameters.viewportWidth;
        int maxVideoHeight = maxVideoSizeHdrExtremeOffsets != null ? maxVideoSizeHdrExtremeOffsets.y : parameters.viewportHeight;
        boolean needsAspectRatioAdjustment = parameters.viewportOrientationMayChange;
        // Smallest pixel count among formats that still nearly fill the maximum size
        int i = Integer.MAX_VALUE;
        // An unbounded width or height leaves the threshold at Integer.MAX_VALUE, which later
        // marks every format as within limits.
        if (maxVideoWidth == Integer.MAX_VALUE || maxVideoHeight == Integer.MAX_VALUE) {
            i = Integer.MAX_VALUE;
        } else {
            for (int videoFormatIndex = 0; videoFormatIndex < trackGroup.length; videoFormatIndex++) {
                Format mediaFormat = trackGroup.formats[videoFormatIndex];
                int mediaWidth = mediaFormat.width;
                int mediaHeight = mediaFormat.height;
                // Formats without a positive width and height are skipped when finding the
                // threshold, but they still appear in the output list.
                if (mediaWidth > 0 && mediaHeight > 0) {
                    int adjustedMaxVideoWidth;
                    int adjustedMaxVideoHeight;
                    // When orientation may change and the format's portrait or landscape shape
                    // differs from the cap's, the cap's sides are swapped; for example, a
                    // 1920x1080 cap with a 720x1280 format becomes a 1080x1920 cap.
                    if (!needsAspectRatioAdjustment || (mediaWidth <= mediaHeight) == (maxVideoWidth <= maxVideoHeight)) {
                        adjustedMaxVideoWidth = maxVideoWidth;
                        adjustedMaxVideoHeight = maxVideoHeight;
                    } else {
                        adjustedMaxVideoWidth = maxVideoHeight;
                        adjustedMaxVideoHeight = maxVideoWidth;
                    }
                    // The cap is fitted to the format's aspect ratio, keeping the limiting side;
                    // for example, with a 1920x1080 cap and a 1280x720 format, 1280*1080 equals
                    // 720*1920, so the first branch keeps width 1920 and derives the height from
                    // the format's ratio.
                    Point maxVideoSize = mediaWidth * adjustedMaxVideoHeight >= mediaHeight * adjustedMaxVideoWidth ? new Point(adjustedMaxVideoWidth, AppConstants.divide(adjustedMaxVideoWidth * mediaHeight, mediaWidth)) : new Point(AppConstants.divide(adjustedMaxVideoHeight * mediaWidth, mediaHeight), adjustedMaxVideoHeight);
                    // The value compared is width times height, so the threshold is a pixel count.
                    int bitrate = mediaFormat.width * mediaHeight;
                    // A format qualifies when both sides reach 98% of the fitted size, truncated
                    // to int, and the smallest qualifying pixel count wins; a fitted 1920x1080
                    // needs at least 1881x1058.
                    if (mediaWidth >= ((int) (maxVideoSize.x * 0.98f)) && mediaHeight >= ((int) (maxVideoSize.y * 0.98f)) && bitrate < i) {
                        i = bitrate;
                    }
                }
            }
        }
        FixedListBuilder builderList = FixedList.builder();
        for (int handle = 0; handle < trackGroup.length; handle++) {
            Format mediaFormat = trackGroup.formats[handle];
            int mediaWidth = mediaFormat.width;
            int mediaHeight;
            // A width or height of -1 marks an unknown size, and such formats count as within
            // limits only when no threshold was found.
            int bitrate = (mediaWidth == -1 || (mediaHeight = mediaFormat.height) == -1) ? -1 : mediaWidth * mediaHeight;
            boolean isWithinBitrateConstraints = i == Integer.MAX_VALUE || (bitrate != -1 && bitrate <= i);
            // formatSupport is indexed by format position, so it needs an entry for every format
            // in the group.
            builderList.add(new VideoTrackInfo(groupIndex, trackGroup, handle, parameters, formatSupport[handle], selectedAudioLanguage, rendererType, isWithinBitrateConstraints));
        }
        return builderList.build();
    }

    @Override
    public void onComplete(Task task) {
        // Mode 3 handles the result of sending a sign-in email link, and any other mode handles a
        // playlist save.
        switch (this.mode) {
            case 3:
                SendEmailLinkHandler handler = (SendEmailLinkHandler) this.first;
                String email = (String) this.second;
                String sessionId = (String) this.third;
                String anonymousUserId = (String) this.fourth;
                handler.getClass();
                // On success the email, anonymous user id and session id go into private shared
                // preferences through apply, and then the email is posted as the success result. A
                // failed send posts the task's exception instead.
                if (task.isSuccessful()) {
                    EmailLinkStore.INSTANCE.getClass();
                    Preconditions.checkNotNull(email, "email");
                    SharedPreferences.Editor edit = handler.application.getSharedPreferences("com.firebase.ui.auth.util.data.EmailLinkPersistenceManager", 0).edit();
                    edit.putString("com.firebase.ui.auth.data.client.email", email);
                    edit.putString("com.firebase.ui.auth.data.client.auid", anonymousUserId);
                    edit.putString("com.firebase.ui.auth.data.client.sid", sessionId);
                    edit.apply();
                    handler.setResult(Resource.forSuccess(email));
                    return;
                }
                handler.setResult(Resource.forFailure(task.getException()));
                return;
            default:
                UserPlaylistsFragment fragment = (UserPlaylistsFragment) this.first;
                Playlist playlist = (Playlist) this.second;
                List videos = (List) this.third;
                SaveTarget playlistToView = (SaveTarget) this.fourth;
                // The playlist's videos are written under playlist-data and the playlist id as a
                // map keyed by video id, so videos that share an id keep only the last one.
                if (task.isSuccessful()) {
                    String id = playlist.getId();
                    DatabaseReference playlistRef = FirebaseDatabase.getInstance().getReference().child("playlist-data").child(id);
                    HashMap<String, Video> dataMap = new HashMap<>();
                    Iterator it = videos.iterator();
                    while (it.hasNext()) {
                        Video video = (Video) it.next();
                        dataMap.put(video.getId(), video);
                    }
                    playlistRef.setValue(dataMap)
                            .addOnCompleteListener(new CompletionCallback(13, fragment, id, playlistToView));
                } else {
                    Throwable exception = task.getException();
                    // A failed task without an exception puts the text null into the message.
                    String errorMessage = "Failed to save playlist: " + (exception != null ? exception.getMessage() : null);
                    fragment.showSnackbar(errorMessage);
                }
                return;
        }
    }

    /**
     * Mode 0 reads third as an executor and fourth as the credential callback, and any other mode
     * handles a failed linking sign-in.
     */
    @Override
    public void onFailure(Exception exception) {
        switch (this.mode) {
            case 0:
                // The failure reaches the credential callback on its executor.
                ((Executor) this.third).execute(() -> ((Callback2) this.fourth).onError(exception));
                return;
            default:
                LinkingSignInHandler handler = (LinkingSignInHandler) this.first;
                FirebaseAuth firebaseAuth = (FirebaseAuth) this.second;
                FlowParameters helper = (FlowParameters) this.third;
                ProviderInfo providerUtils = (ProviderInfo) this.fourth;
                // Failures that are not collisions go straight to the result. For a collision, the
                // exception's credential and email drive a provider lookup, and the handler built
                // here receives the list in onSuccess, which does not check mode.
                if (!(exception instanceof CollisionException)) {
                    handler.setResult(Resource.forFailure(exception));
                    return;
                } else {
                    CollisionException collision = (CollisionException) exception;
                    AuthCredential info = (AuthCredential) collision.info;
                    String email = collision.email;
                    LinkingSignInHandler.fetchProvidersForEmail(firebaseAuth, helper, email)
                            .addOnSuccessListener(new TaskResultHandler(handler, providerUtils, info, email, 2));
                    return;
                }
        }
    }

    /**
     * Turns the colliding email's provider list into one of three failures: code 3 when the list
     * is empty, or a ResultException built from an AuthTabsBinder holding the credential when the
     * list contains the ProviderInfo's id. Otherwise it posts a RecoverableException carrying that
     * id, the email and the credential.
     */
    @Override
    public void onSuccess(Object obj) {
        LinkingSignInHandler handler = (LinkingSignInHandler) this.first;
        ProviderInfo providerUtils = (ProviderInfo) this.second;
        AuthCredential info = (AuthCredential) this.third;
        String email = (String) this.fourth;
        List providers = (List) obj;
        if (providers.isEmpty()) {
            handler.setResult(Resource.forFailure(new CodedException(3, "Unable to complete the linkingflow - the user is using unsupported providers.")));
        } else if (providers.contains(providerUtils.providerId())) {
            AuthTabsBinder builder = new AuthTabsBinder(0);
            builder.viewPager = info;
            handler.setResult(Resource.forFailure(new ResultException(builder.buildResult())));
        } else {
            handler.setResult(Resource.forFailure(new RecoverableException(providerUtils.providerId(), email, info)));
        }
    }

    /**
     * Stored email-link data is cleared first whatever the outcome, and then a failed task is
     * returned unchanged. On success the signed-in user is linked with the credential in third,
     * and a MediaSessionHolder built with the AuthResult in fourth continues the chain. A failure
     * in that chain is logged as a warning, while the returned task still fails.
     */
    @Override
    public Object then(Task task) {
        EmailLinkSignInHandler handler = (EmailLinkSignInHandler) this.first;
        EmailLinkStore authUI = (EmailLinkStore) this.second;
        AuthCredential errorInfo = (AuthCredential) this.third;
        AuthResult credential = (AuthResult) this.fourth;
        Application application = handler.application;
        authUI.getClass();
        EmailLinkStore.clearData(application);
        return !task.isSuccessful() ? task : ((SessionResult) task.getResult()).user.linkWithCredential(errorInfo).continueWithTask(new MediaSessionHolder(credential, 9)).addOnFailureListener(e -> android.util.Log.w("EmailLinkSignInHandler", "linkWithCredential+merge failed.", e));
    }

}
