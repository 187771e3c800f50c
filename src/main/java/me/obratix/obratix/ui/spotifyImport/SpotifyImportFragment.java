package me.obratix.obratix.ui.spotifyImport;

import binding.ServiceConfigHolder;

import app.dispatch3.FragmentMenuProvider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b5.k;

import app.auth.ui.f_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ed.b_2;

import errors.ErrorReporter;

import playlists.PlaylistSelectionListener;
import hk.SpotifyImportAdapter;

import app.host.i_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import listeners.MediaSessionHolder;

import me.obratix.obratix.R;
import me.obratix.obratix.models.SecurePref;
import me.obratix.obratix.network.spotify.SpotifyApi;

import pi.m_2;

import ub.h;

import v1.c0_2;
import v1.s_2;
import v1.z_2;

import actions.Action;

import app.dispatch.DelegateHolder;

import app.ui.AppUtils;

/**
 * Lists the user's Spotify playlists and tracks which ones are selected. This fragment is the
 * adapter's selection listener.
 */
public final class SpotifyImportFragment extends z_2 implements PlaylistSelectionListener {

    public ServiceConfigHolder binding;
    public final MediaSessionHolder onItemClickListener = new MediaSessionHolder(this, 18);
    public SpotifyImportAdapter playlistAdapter;
    /**
     * Both lists are passed to the adapter when the view is created, so the adapter sees changes
     * made to these same instances.
     */
    public final ArrayList spotifyPlaylists = new ArrayList();
    public final ArrayList selectedPlaylists = new ArrayList();
    /**
     * Registered once, when the fragment is constructed. The authorization result is handled by
     * Action(this, 4).
     */
    public final s_2 authLauncher = (s_2) k0(new f_2(3), new Action(this, 4));

    @Override
    public final View W(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_spotify_import, viewGroup, false);
        // Holds the ID of the view currently being looked up, so the error below names the first
        // view that is missing.
        int missingId = R.id.importProgressBar;
        ProgressBar progressBar = (ProgressBar) b_2.j(inflate, R.id.importProgressBar);
        if (progressBar != null) {
            missingId = R.id.importSpotifyPlaylistFAB;
            FloatingActionButton floatingActionButton = (FloatingActionButton) b_2.j(inflate, R.id.importSpotifyPlaylistFAB);
            if (floatingActionButton != null) {
                missingId = R.id.importSpotifyPlaylistFABView;
                LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) b_2.j(inflate, R.id.importSpotifyPlaylistFABView);
                if (linearLayoutCompat != null) {
                    missingId = R.id.rvSpotifyPlaylist;
                    RecyclerView recyclerView = (RecyclerView) b_2.j(inflate, R.id.rvSpotifyPlaylist);
                    if (recyclerView != null) {
                        this.binding = new ServiceConfigHolder((ConstraintLayout) inflate, progressBar, floatingActionButton, linearLayoutCompat, recyclerView, 10);
                        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                        return constraintLayout;
                    }
                }
            }
        }
        // Reached only when a lookup returned null. In that case no binding is set.
        ErrorReporter.missingValue("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final void Y() {
        this.S = true;
        // The binding is cleared when the view is destroyed, so later callbacks must null-check
        // it, as the failure paths in h0 do.
        this.binding = null;
    }

    @Override
    public final void h0(Bundle bundle, View view) {
        c0_2 activity = D();
        a.a_2 actionBar = ((i_2) activity).r();
        if (actionBar != null) {
            actionBar.W(0.0f);
            actionBar.V(true);
            actionBar.e0("Import Spotify Playlist");
        }
        l0().g(new FragmentMenuProvider(5, this), M());
        this.playlistAdapter = new SpotifyImportAdapter(this.spotifyPlaylists, this.selectedPlaylists, this);
        ((RecyclerView) this.binding.contentView).setAdapter(this.playlistAdapter);
        ((RecyclerView) this.binding.contentView).setLayoutManager(new LinearLayoutManager(m0()));
        ((RecyclerView) this.binding.contentView).h(new k(m0()));
        SharedPreferences sharedPreferences = m0().getSharedPreferences("SPOTIFY_PLAYLIST_AUTH_TOKEN_PREF", 0);
        String string = sharedPreferences.getString("SPOTIFY_PLAYLIST_AUTH_TOKEN", null);
        // When no value is stored this reads as 0, so the one-hour check fails and authorization
        // is requested.
        long expireTime = sharedPreferences.getLong("PLAYLIST_TOKEN_EXPIRE_TIME", 0L);
        // A stored token is reused for one hour, after that a new authorization is requested
        if (Calendar.getInstance().getTime().getTime() < 3600000 + expireTime) {
            // If the hour has not passed but no token is stored, nothing happens: no fetch and no
            // new authorization.
            if (string != null) {
                fetchUserPlaylists(string);
                return;
            }
            return;
        }
        try {
            ch.b_2 authRequest = buildAuthRequest();
            if (authRequest != null) {
                // The result of the launched intent arrives through authLauncher's callback, not
                // here.
                Intent intent = c8.i_2.h(l0(), authRequest);
                this.authLauncher.a(intent);
                return;
            }
            // A null request means the client ID was empty or the request was rejected.
            showToast("Spotify authentication failed: Invalid request.");
            ServiceConfigHolder serviceConfigHolder = this.binding;
            if (serviceConfigHolder != null) {
                ((ProgressBar) serviceConfigHolder.progressBar).setVisibility(8);
            }
        } catch (Exception e) {
            e.getMessage();
            showToast("Spotify authentication failed: " + e.getLocalizedMessage());
            ServiceConfigHolder serviceConfigHolder2 = this.binding;
            if (serviceConfigHolder2 != null) {
                ((ProgressBar) serviceConfigHolder2.progressBar).setVisibility(8);
            }
        }
    }

    /**
     * Returns null when no Spotify client ID is stored yet. In that case it starts fetchApiKeys
     * but does not retry here.
     */
    public final ch.b_2 buildAuthRequest() {
        SecurePref pref = new SecurePref(m0());
        if (pref.getSpotifyClientID().length() > 0) {
            String spotifyClientID = pref.getSpotifyClientID();
            Uri build = new Uri.Builder().scheme(K(R.string.com_spotify_sdk_redirect_scheme)).authority(K(R.string.com_spotify_sdk_redirect_host)).build();
            String uri = build.toString();
            HashMap map = new HashMap();
            if (spotifyClientID == null) {
                ErrorReporter.invalidArgument("Client ID can't be null");
                return null;
            } else if (uri == null || uri.length() == 0) {
                ErrorReporter.invalidArgument("Redirect URI can't be null or empty");
                return null;
            } else {
                // Scopes requested: reading private and collaborative playlists and the library,
                // changing public and private playlists, and streaming.
                return new ch.b_2(spotifyClientID, 2, uri, null, new String[]{"streaming", "playlist-read-private", "playlist-read-collaborative", "user-library-read", "playlist-modify-private", "playlist-modify-public"}, true, map, null, null);
            }
        }
        m_2 cache = AppUtils.cache;
        AppUtils.fetchApiKeys(m0());
        return null;
    }

    /**
     * Shows the progress bar and requests up to 50 playlists. The token needs the "Bearer " prefix
     * of the HTTP Authorization header. The response is handled by DelegateHolder(this, 13).
     */
    public final void fetchUserPlaylists(String str) {
        ((ProgressBar) this.binding.progressBar).setVisibility(0);
        SpotifyApi.Companion.createQueryClient().getUserPlaylists("Bearer ".concat(str), 50).K(new DelegateHolder(this, 13));
    }

    public final void showToast(String str) {
        h.g(n0(), str, 0).h();
    }
}
