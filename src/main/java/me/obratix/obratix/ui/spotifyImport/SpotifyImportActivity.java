/*
 * Lets a signed-in user choose playlists from their Spotify account and ask the app's backend to
 * import them. onCreate builds a list adapter over two lists, all fetched playlists and the
 * current selection, then checkStoredToken either reuses a recently saved access token or opens
 * Spotify login, whose result arrives in onActivityResult. When a token is available,
 * fetchUserPlaylists loads the playlists through SpotifyPlaylistObserver. Tapping rows toggles the
 * selection in onPlaylistSelected, and the import button sends one request per selected playlist,
 * merged into one stream whose completion shows a success dialog. Every subscription is added to
 * one CompositeDisposable that onDestroy disposes.
 */
package me.obratix.obratix.ui.spotifyImport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import hk.SpotifyImportAdapter;
import playlists.PlaylistSelectionListener;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import helpers.ConnectivityHelper;

import me.obratix.obratix.models.SecurePref;

import ids.ViewIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.obratix.obratix.R;
import me.obratix.obratix.network.spotify.SpotifyApiClient;
import me.obratix.obratix.network.spotify.SpotifyPlaylist;
import me.obratix.obratix.network.spotify.SpotifyPlaylistPage;
import me.obratix.obratix.network.obratix.ImportResponse;
import me.obratix.obratix.network.obratix.ObratixApiClient;

public final class SpotifyImportActivity extends AppCompatActivity implements PlaylistSelectionListener {
    /**
     * Built over the playlists and selected lists; the activity calls notifyDataSetChanged after
     * changing either one.
     */
    public SpotifyImportAdapter adapter;
    /**
     * Each observer is a single instance reused for every subscription, and each onSubscribe
     * registers its Disposable in disposables.
     */
    private final ImportRequestObserver importObserver = new ImportRequestObserver();
    private final SpotifyPlaylistObserver playlistObserver = new SpotifyPlaylistObserver();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Every playlist fetched so far; entries are only appended, never removed.
     */
    private final List<SpotifyPlaylist> playlists = new ArrayList();
    /**
     * Playlists the user has ticked; membership is tested with List.contains, so it depends on
     * SpotifyPlaylist equality.
     */
    private final List<SpotifyPlaylist> selected = new ArrayList();
    /**
     * Request code passed to the Spotify login activity and matched in onActivityResult to
     * recognise its result.
     */
    private final int spotifyRequestCode = 1337;

    /**
     * Receives the merged import responses. onNext only logs, so the outcome depends on the
     * terminal event: onComplete once every request has finished, or onError on the first failure.
     */
    public final class ImportRequestObserver implements Observer<ImportResponse> {
        @Override
        public void onComplete() {
            SpotifyImportActivity.logMessage(SpotifyImportActivity.this, "onComplete");
            ((LinearLayoutCompat) SpotifyImportActivity.this.findViewById(ViewIds.importLayout)).setVisibility(8);
            ProgressBar progressBar = (ProgressBar) SpotifyImportActivity.this.findViewById(ViewIds.importProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(8);
            }
            // Both the Done button and any other dismissal finish the activity, so leaving the
            // dialog by either route also leaves the import screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(SpotifyImportActivity.this, R.style.CustomAlertDialog);
            builder.setTitle("Import Request Successful");
            builder.setIcon(R.drawable.ic_import_export_orange_24dp);
            builder.setMessage("Your playlist import request is successful, playlist import can take a moment in the background. Please check your playlist tab to see the imported playlist");
            builder.setPositiveButton("Done", (dialog, which) -> SpotifyImportActivity.this.finish());
            builder.setOnDismissListener(dialog -> SpotifyImportActivity.this.finish());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Failures hide the spinner and show an error; the success dialog then never appears.
         */
        @Override
        public void onError(Throwable e) {
            SpotifyImportActivity spotifyImportActivity = SpotifyImportActivity.this;
            SpotifyImportActivity.logMessage(spotifyImportActivity, "onError " + e.getLocalizedMessage());
            ProgressBar progressBar = (ProgressBar) spotifyImportActivity.findViewById(ViewIds.importProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            ConnectivityHelper.INSTANCE.showError(spotifyImportActivity.getApplicationContext(), null);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Registering the Disposable lets onDestroy cancel an import that is still running
            // when the screen closes.
            SpotifyImportActivity.this.disposables.add(d);
            SpotifyImportActivity.logMessage(SpotifyImportActivity.this, "onSubscribe");
        }

        @Override
        public void onNext(ImportResponse t) {
            SpotifyImportActivity.logMessage(SpotifyImportActivity.this, "onNext");
        }
    }

    /**
     * Called by the import button listener set in onPlaylistSelected; the selection is read at
     * click time, not when the listener was attached.
     */
    private static final void onImportClick(SpotifyImportActivity this$0, View it) {
        this$0.importSelectedPlaylists();
    }

    /**
     * Applies the dark primary colour to both the status bar and the navigation bar.
     */
    private final void applyWindowColors() {
        Window window = getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
    }

    /**
     * Static bridge that lets the inner observers log through the private logDebug.
     */
    public static final void logMessage(SpotifyImportActivity $this, String str) {
        $this.logDebug(str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_spotify_import);
        applyWindowColors();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Import Spotify Playlist");
        }
        // The adapter must exist before checkStoredToken runs, because a still-valid token starts
        // a fetch whose observer calls getAdapter() when results arrive.
        setAdapter(new SpotifyImportAdapter(this.playlists, this.selected, this));
        ((RecyclerView) findViewById(ViewIds.playlistsRecyclerView)).setAdapter(getAdapter());
        ((RecyclerView) findViewById(ViewIds.playlistsRecyclerView)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(ViewIds.playlistsRecyclerView)).addItemDecoration(new DividerItemDecoration(this, 1));
        checkStoredToken();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels pending playlist and import requests so their observers no longer
        // reach this activity's views after it is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Reads the saved token and the time it was saved; with nothing stored, the time defaults to
     * 0, so the test below passes and login opens.
     */
    private final void checkStoredToken() {
        SharedPreferences user = getSharedPreferences("SPOTIFY_PLAYLIST_AUTH_TOKEN_PREF", 0);
        String authToken = user.getString("SPOTIFY_PLAYLIST_AUTH_TOKEN", (String) null);
        long prevExpireTime = user.getLong("PLAYLIST_TOKEN_EXPIRE_TIME", 0);
        long currentTime = Calendar.getInstance().getTime().getTime();
        // A stored token is treated as valid for one hour after it was saved
        if (currentTime >= 3600000 + prevExpireTime) {
            logDebug("Stored token null or expired");
            try {
                // The login result comes back through onActivityResult with spotifyRequestCode; an
                // exception while starting login is only logged, and the list stays empty.
                AuthenticationClient.openLoginActivity(this, spotifyRequestCode, buildAuthRequest());
            } catch (Exception e) {
                Exception e2 = e;
                SpotifyImportActivity spotifyImportActivity = this;
                logMessage(spotifyImportActivity, String.valueOf(e2.getMessage()));
            }
        } else {
            logMessage(this, "Stored token active");
            logMessage(this, "" + currentTime);
            // If the saved time is still fresh but no token string is stored, nothing is fetched.
            if (authToken != null) {
                fetchUserPlaylists(authToken);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Spotify login result is handled here; its response type decides between saving
        // and using a token, logging the error, and logging any other outcome.
        if (requestCode == spotifyRequestCode) {
            logMessage(this, "SPOTIFY");
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);
            AuthenticationResponse.Type type = response.getType();
            if (type == AuthenticationResponse.Type.TOKEN) {
                // The value stored under the expire-time key is the moment the token was received;
                // checkStoredToken adds one hour to it.
                long expireTime = Calendar.getInstance().getTime().getTime();
                SharedPreferences.Editor editor = getSharedPreferences("SPOTIFY_PLAYLIST_AUTH_TOKEN_PREF", 0).edit();
                editor.putString("SPOTIFY_PLAYLIST_AUTH_TOKEN", response.getAccessToken());
                editor.putLong("PLAYLIST_TOKEN_EXPIRE_TIME", expireTime);
                editor.apply();
                String authToken2 = response.getAccessToken();
                fetchUserPlaylists(authToken2);
            } else if (type == AuthenticationResponse.Type.ERROR) {
                logMessage(this, response.getError());
            } else {
                logMessage(this, "else");
            }
        }
    }

    @Override
    public void onPlaylistSelected(SpotifyPlaylist spotifyPlaylist, int position) {
        logMessage(this, "itemSelect");
        if (this.selected.contains(spotifyPlaylist)) {
            selected.remove(spotifyPlaylist);
        } else {
            selected.add(spotifyPlaylist);
        }
        // The import layout's visibility follows whether the selection is empty, and the button
        // listener is attached when it is not; attaching it again on each tap just replaces the
        // previous listener.
        if (selected.size() > 0) {
            LinearLayoutCompat importLayout = (LinearLayoutCompat) findViewById(ViewIds.importLayout);
            if (importLayout != null) {
                importLayout.setVisibility(0);
            }
            FloatingActionButton importBtn = (FloatingActionButton) findViewById(ViewIds.importButton);
            if (importBtn != null) {
                importBtn.setOnClickListener(view -> onImportClick(this, view));
            }
        } else {
            LinearLayoutCompat importLayout2 = (LinearLayoutCompat) findViewById(ViewIds.importLayout);
            if (importLayout2 != null) {
                importLayout2.setVisibility(8);
            }
        }
        // A full refresh lets the adapter redraw every row's selection state from selected.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds a token-type request using the client ID from SecurePref, the redirect URI from
     * resources and the listed playlist and library scopes, with setShowDialog(true) passed to the
     * Spotify SDK. With an empty client ID it shows a generic error and returns null instead.
     */
    private final AuthenticationRequest buildAuthRequest() {
        Context applicationContext = getApplicationContext();
        SecurePref apiKeyStore = new SecurePref(applicationContext);
        boolean orTrue = apiKeyStore.getSpotifyClientID().length() > 0;
        if (orTrue) {
            AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(apiKeyStore.getSpotifyClientID(), AuthenticationResponse.Type.TOKEN, getRedirectUri().toString()).setShowDialog(true).setScopes(new String[]{"streaming", "playlist-read-private", "playlist-read-collaborative", "user-library-read", "playlist-modify-private", "playlist-modify-public"});
            return builder.build();
        }
        ConnectivityHelper connectivityHelper = ConnectivityHelper.INSTANCE;
        Context applicationContext2 = getApplicationContext();
        connectivityHelper.showError(applicationContext2, null);
        logMessage(this, "spotifyClientID is invalid");
        return null;
    }

    private final Uri getRedirectUri() {
        Uri build = new Uri.Builder().scheme(getString(R.string.com_spotify_sdk_redirect_scheme)).authority(getString(R.string.com_spotify_sdk_redirect_host)).build();
        return build;
    }

    /**
     * Sends one importPlaylist call per selected playlist, each with the user's UID, the playlist
     * owner's ID and the playlist ID; with no signed-in user no request is sent.
     */
    private final void importSelectedPlaylists() {
        ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.importProgressBar);
        if (progressBar != null) {
            progressBar.setVisibility(0);
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            ObratixApiClient client = ObratixApiClient.Companion.createClient();
            List requests = new ArrayList();
            for (SpotifyPlaylist playlist : this.selected) {
                String str = user.getUid();
                requests.add(client.importPlaylist(str, String.valueOf(playlist.getOwner().getId()), String.valueOf(playlist.getId())));
            }
            // merge subscribes to every request at once, so the imports run together;
            // subscribeOn(io) keeps network work off the main thread and observeOn(mainThread)
            // lets the observer touch views. Two selected playlists give two requests, and
            // onComplete fires only after both finish.
            Observable.merge(requests).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.importObserver);
        }
    }

    private final void fetchUserPlaylists(String authToken) {
        ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.importProgressBar);
        if (progressBar != null) {
            progressBar.setVisibility(0);
        }
        // The token is sent with the "Bearer " prefix of the OAuth bearer scheme. Only this one
        // call is made, so only the page it returns is loaded.
        SpotifyApiClient.Companion.createQueryClient().getUserPlaylists("Bearer " + authToken, 50).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.playlistObserver);
    }

    /**
     * Every log line from the activity and its observers goes through here under one tag, so
     * filtering on that tag shows the whole login and import flow.
     */
    private final void logDebug(String logMessage) {
        Log.d("UserPlaylistsActivity ", logMessage);
    }

    public final SpotifyImportAdapter getAdapter() {
        return this.adapter;
    }

    public final void setAdapter(SpotifyImportAdapter playlistAdapter) {
        this.adapter = playlistAdapter;
    }

    /**
     * Handles playlist pages: onNext appends items and refreshes the list, while onComplete and
     * onError end the loading state.
     */
    public final class SpotifyPlaylistObserver implements Observer<SpotifyPlaylistPage> {
        @Override
        public void onComplete() {
            SpotifyImportActivity.logMessage(SpotifyImportActivity.this, "onComplete");
            ProgressBar progressBar = (ProgressBar) SpotifyImportActivity.this.findViewById(ViewIds.importProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(8);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            SpotifyImportActivity.this.disposables.add(d);
            SpotifyImportActivity.logMessage(SpotifyImportActivity.this, "onSubscribe");
        }

        @Override
        public void onNext(SpotifyPlaylistPage spotifyPlaylistData) {
            // A page with null items adds nothing, but its next link is still checked.
            ArrayList<SpotifyPlaylist> items = spotifyPlaylistData.getItems();
            if (items != null) {
                SpotifyImportActivity activity = SpotifyImportActivity.this;
                for (SpotifyPlaylist data : items) {
                    activity.playlists.add(data);
                }
                activity.getAdapter().notifyDataSetChanged();
            }
            // The next-page URL is only logged; no further page is requested.
            String next = spotifyPlaylistData.getNext();
            if (next != null) {
                SpotifyImportActivity.logMessage(SpotifyImportActivity.this, next);
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed fetch is handled like a failed import: log, clear the spinner, show the
            // generic error.
            SpotifyImportActivity.logMessage(SpotifyImportActivity.this, "onError " + e.getLocalizedMessage());
            ProgressBar progressBar = (ProgressBar) SpotifyImportActivity.this.findViewById(ViewIds.importProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            ConnectivityHelper.INSTANCE.showError(SpotifyImportActivity.this.getApplicationContext(), null);
        }
    }
}
