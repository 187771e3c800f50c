/*
 * Lets the user pick Spotify playlists to import. onCreateView checks the layout and builds the
 * binding. onViewCreated then sets up the list and either reuses a stored access token to fetch
 * the user's playlists or starts the Spotify login through authLauncher. The adapter reports taps
 * to onPlaylistSelected, which toggles entries in selectedPlaylists and shows the import button
 * while that list is non-empty. The binding exists only between onCreateView and onDestroyView, so
 * code that touches views must run inside that window.
 */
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import errors.ErrorReporter;

import playlists.PlaylistSelectionListener;
import hk.SpotifyImportAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import listeners.MediaSessionHolder;

import me.obratix.obratix.R;
import me.obratix.obratix.models.SecurePref;
import me.obratix.obratix.network.spotify.SpotifyApi;
import me.obratix.obratix.network.spotify.SpotifyPlaylist;

import app.dispatch3.ClickListener;

import actions.Action;

import app.dispatch.DelegateHolder;

import app.ui.AppUtils;

public final class SpotifyImportFragment extends Fragment implements PlaylistSelectionListener {

    public ServiceConfigHolder binding;
    public final MediaSessionHolder onItemClickListener = new MediaSessionHolder(this, 18);
    public SpotifyImportAdapter playlistAdapter;
    public final ArrayList<SpotifyPlaylist> spotifyPlaylists = new ArrayList<>();
    public final ArrayList<SpotifyPlaylist> selectedPlaylists = new ArrayList<>();
    /**
     * The launcher is registered in a field initializer so that registration happens while the
     * fragment is being constructed, before it is created, which is what registerForActivityResult
     * requires.
     */
    public final ActivityResultLauncher<Intent> authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new Action(this, 4));

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_spotify_import, viewGroup, false);
        // missingId is advanced before each lookup, so the error names the first view not found.
        // For example, if the progress bar is present but the FAB is not, the report names
        // importSpotifyPlaylistFAB.
        int missingId = R.id.importProgressBar;
        ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.importProgressBar);
        if (progressBar != null) {
            missingId = R.id.importSpotifyPlaylistFAB;
            FloatingActionButton floatingActionButton = (FloatingActionButton) inflate.findViewById(R.id.importSpotifyPlaylistFAB);
            if (floatingActionButton != null) {
                missingId = R.id.importSpotifyPlaylistFABView;
                LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) inflate.findViewById(R.id.importSpotifyPlaylistFABView);
                if (linearLayoutCompat != null) {
                    missingId = R.id.rvSpotifyPlaylist;
                    RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rvSpotifyPlaylist);
                    if (recyclerView != null) {
                        // Later code reads the holder's contentView as the RecyclerView and its
                        // progressBar as the ProgressBar, so the order of these arguments matters.
                        this.binding = new ServiceConfigHolder((ConstraintLayout) inflate, progressBar, floatingActionButton, linearLayoutCompat, recyclerView, 10);
                        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                        return constraintLayout;
                    }
                }
            }
        }
        // After the report the method returns null instead of a view.
        ErrorReporter.report("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The binding is cleared when the view is destroyed, so later callbacks must null-check
        // it, as the failure paths in onViewCreated do.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        FragmentActivity activity = getActivity();
        // The cast assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Import Spotify Playlist");
        }
        // Passing the view lifecycle owner removes the menu provider when the view is destroyed,
        // so providers do not pile up across view recreations.
        requireActivity().addMenuProvider(new FragmentMenuProvider(5, this), getViewLifecycleOwner());
        // The adapter receives the fragment's own list instances and this fragment as its
        // selection listener.
        this.playlistAdapter = new SpotifyImportAdapter(this.spotifyPlaylists, this.selectedPlaylists, this);
        ((RecyclerView) this.binding.contentView).setAdapter(this.playlistAdapter);
        ((RecyclerView) this.binding.contentView).setLayoutManager(new LinearLayoutManager(requireContext()));
        ((RecyclerView) this.binding.contentView).addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("SPOTIFY_PLAYLIST_AUTH_TOKEN_PREF", 0);
        String string = sharedPreferences.getString("SPOTIFY_PLAYLIST_AUTH_TOKEN", null);
        // A missing expiry time reads as 0, so the one-hour check fails and a fresh login is
        // requested. With a stored time of 1,000,000 ms and a current time of 4,000,000 ms, the
        // check gives 4,000,000 < 4,600,000 and the stored token is reused.
        long expireTime = sharedPreferences.getLong("PLAYLIST_TOKEN_EXPIRE_TIME", 0L);
        // A stored token is reused for one hour, after that a new authorization is requested
        if (Calendar.getInstance().getTime().getTime() < 3600000 + expireTime) {
            if (string != null) {
                fetchUserPlaylists(string);
                return;
            }
            return;
        }
        try {
            // A null request means no client ID was available yet.
            AuthorizationRequest authRequest = buildAuthRequest();
            if (authRequest != null) {
                Intent intent = AuthorizationClient.createLoginActivityIntent(requireActivity(), authRequest);
                this.authLauncher.launch(intent);
                return;
            }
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

    public final AuthorizationRequest buildAuthRequest() {
        SecurePref pref = new SecurePref(requireContext());
        if (pref.getSpotifyClientID().length() > 0) {
            String spotifyClientID = pref.getSpotifyClientID();
            Uri build = new Uri.Builder().scheme(getString(R.string.com_spotify_sdk_redirect_scheme)).authority(getString(R.string.com_spotify_sdk_redirect_host)).build();
            String uri = build.toString();
            HashMap map = new HashMap();
            if (spotifyClientID == null) {
                ErrorReporter.report("Client ID can't be null");
                return null;
            } else if (uri == null || uri.length() == 0) {
                ErrorReporter.report("Redirect URI can't be null or empty");
                return null;
            } else {
                // Type TOKEN makes the login return an access token rather than an authorization
                // code.
                return new AuthorizationRequest.Builder(spotifyClientID, AuthorizationResponse.Type.TOKEN, uri).setScopes(new String[]{"streaming", "playlist-read-private", "playlist-read-collaborative", "user-library-read", "playlist-modify-private", "playlist-modify-public"}).setShowDialog(true).build();
            }
        }
        Object cache = AppUtils.cache;
        AppUtils.fetchApiKeys(requireContext());
        return null;
    }

    /**
     * Needs a non-null binding, so call it only while the view exists. It asks for at most 50
     * playlists with a Bearer header, and the call is enqueued asynchronously, with the response
     * handled by the DelegateHolder callback.
     */
    public final void fetchUserPlaylists(String str) {
        ((ProgressBar) this.binding.progressBar).setVisibility(0);
        SpotifyApi.Companion.createQueryClient().getUserPlaylists("Bearer ".concat(str), 50).enqueue(new DelegateHolder(this, 13));
    }

    /**
     * Toggles the playlist in the selection. The import button shows while at least one playlist
     * is selected; its click sends the import requests (ClickListener kind 3).
     */
    @Override
    public final void onPlaylistSelected(SpotifyPlaylist playlist, int position) {
        // The toggle relies on SpotifyPlaylist equality: tapping the same playlist twice adds it
        // and then removes it, leaving the selection as before.
        if (this.selectedPlaylists.contains(playlist)) {
            this.selectedPlaylists.remove(playlist);
        } else {
            this.selectedPlaylists.add(playlist);
        }
        if (this.binding != null) {
            this.binding.imageView.setVisibility(this.selectedPlaylists.isEmpty() ? View.GONE : View.VISIBLE);
            this.binding.lottieView.setOnClickListener(new ClickListener(this, 3));
        }
        // Every row is rebound, because any row may read the shared selection list.
        this.playlistAdapter.notifyDataSetChanged();
    }

    public final void showToast(String str) {
        // requireView throws IllegalStateException if the view is already gone, so a late caller
        // must still have a view.
        Snackbar.make(requireView(), str, Snackbar.LENGTH_SHORT).show();
    }
}
