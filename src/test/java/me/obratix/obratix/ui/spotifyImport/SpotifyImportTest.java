/*
 * Exercises the Spotify playlist import, both in the main screen's fragment and in the standalone
 * activity, against two local servers started once for the class: a fake Spotify server and an
 * HTTP backend that records each import request. open() seeds the API keys and a signed-in user,
 * opens the import screen and answers its Spotify login with a token. The tests then pick
 * playlists, tap the import button and wait for the result dialog. The recorded queries and the
 * backend's status are static state shared with the server thread, and they are reset after every
 * test.
 */
package me.obratix.obratix.ui.spotifyImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.SpotifyImportAdapter;

import me.obratix.obratix.R;
import me.obratix.obratix.network.spotify.SpotifyPlaylist;
import me.obratix.obratix.start.Launch;
import me.obratix.obratix.ui.main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import servers.SpotifyServer;

@RunWith(RobolectricTestRunner.class)
public class SpotifyImportTest {
    /** The queries of the import requests that reach the backend, which accepts each. */
    private static final List<String> imports = new CopyOnWriteArrayList<>();
    /** The status the backend answers with. */
    private static volatile int status = 200;
    /**
     * Base URL of the backend with a trailing slash, set once in startServers and handed to the
     * app through the obratix.backend.url property.
     */
    private static String backend;

    @BeforeClass
    public static void startServers() throws Exception {
        // Both Spotify URL properties point at the same local server and are set before any
        // activity exists.
        String spotify = SpotifyServer.start() + "/";
        System.setProperty("obratix.spotify.accounts.url", spotify);
        System.setProperty("obratix.spotify.api.url", spotify);
        // Port 0 lets the OS pick a free port, which is read back below to build the URL. With no
        // executor set, the handler runs on the server's own thread, which is why imports is a
        // copy-on-write list and status is volatile.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/importSpotifyPlaylist", x -> {
            // Records the raw query string. The handler accepts every request and answers with the
            // current status and the same JSON body, even when the status is 500.
            imports.add(x.getRequestURI().getQuery());
            byte[] body = "{\"status\":\"queued\"}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(status, body.length);
            x.getResponseBody().write(body);
            // Closing the exchange ends the response, so the app's request completes.
            x.close();
        });
        server.start();
        backend = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void signOut() {
        // Resetting the static state keeps a later test from seeing an earlier test's user or
        // requests, or from inheriting the 500 set by the refusal test.
        FirebaseAuth.getInstance().signOut();
        imports.clear();
        status = 200;
    }

    /** The import screen, signed in to the app and, through the login screen, to Spotify. */
    private static MainActivity open() throws InterruptedException {
        // The order matters: the backend URL and keys are in place before the providers start and
        // the activity is built. The signed-in user's id, u1, is what the import queries carry as
        // userId.
        System.setProperty("obratix.backend.url", backend);
        FirebaseDatabase.getInstance().getReference().child("app-config").child("api-keys").setValue(
                Map.of("spotify_client_id", "obratix-local-client", "spotify_client_secret", "obratix-local-secret"));
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com"));
        Launch.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navController.navigate(R.id.spotifyImportFragment);
        // Idling lets the navigation create the fragment, which starts the Spotify login that
        // logIn reads next.
        ShadowLooper.idleMainLooper();
        logIn(activity);
        return activity;
    }

    /** Answers the Spotify login screen with a user's token, then waits for the playlists. */
    private static void logIn(Activity activity) throws InterruptedException {
        // The next activity started for a result is the login screen. Sending RESULT_OK with an
        // access_token extra back against that same intent answers it as if the user had logged
        // in.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "user-token"));
        RecyclerView list = activity.findViewById(R.id.rvSpotifyPlaylist);
        // Polls up to 200 times at 20 ms, about 4 seconds: sleeping lets the network threads
        // answer, and idling runs their main-thread callbacks. The loop ends as soon as a row is
        // attached and never fails on its own; a timeout shows up in the caller's assertions.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void awaitDialog() throws InterruptedException {
        // Uses the same polling as logIn and ends once any dialog has been shown.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Counts only the rows the RecyclerView has laid out and attached, not every item in the
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.spotifyPlaylistName)).getText().toString());
        }
        return names;
    }

    @Test
    public void importingTwoChosenPlaylistsSendsOneRequestEach() throws Exception {
        MainActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvSpotifyPlaylist);
        assertEquals(List.of("Morning Drive", "Quiet Evenings", "Workout Mix"), names(list));
        assertTrue(activity.getSharedPreferences("SPOTIFY_PLAYLIST_AUTH_TOKEN_PREF", 0).contains("SPOTIFY_PLAYLIST_AUTH_TOKEN"));
        // Each click is followed by idling, so the selection's posted updates run before the next
        // row is clicked. Rows 0 and 2 are the first and third playlists.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.importSpotifyPlaylistFAB).performClick();
        awaitDialog();
        // The requests run at once, so they may arrive in either order.
        assertEquals(2, imports.size());
        // Each query carries the signed-in user's id, the Spotify user id from the fake server and
        // the id of one chosen playlist.
        assertEquals(Set.of("userId=u1&spotifyUserId=localuser&spotifyPlaylistId=37i9Lp1Qw2Er3Ty4Ui5Op6",
                "userId=u1&spotifyUserId=localuser&spotifyPlaylistId=5Ra1Sb2Tc3Ud4Ve5Wf6Xg7"), new HashSet<>(imports));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the import, the button's container is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.importSpotifyPlaylistFABView).getVisibility());
    }

    @Test
    public void aRefusedImportIsReportedAsFailed() throws Exception {
        // Set before open, so every import request gets a 500; signOut restores 200.
        status = 500;
        MainActivity activity = open();
        ((RecyclerView) activity.findViewById(R.id.rvSpotifyPlaylist)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.importSpotifyPlaylistFAB).performClick();
        awaitDialog();
        // alertTitle is the title view of the AppCompat alert dialog.
        assertEquals("Import Request Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void aPlaylistWithoutACoverIsListed() {
        // A playlist with an empty images array is bound straight into the adapter, with no
        // activity or network involved.
        SpotifyPlaylist playlist = new Gson().fromJson("{\"id\":\"p1\",\"name\":\"New Playlist\",\"images\":[],\"tracks\":{\"total\":0}}", SpotifyPlaylist.class);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // The click listener does nothing; only binding is checked.
        list.setAdapter(new SpotifyImportAdapter(List.of(playlist), List.of(), (chosen, position) -> { }));
        // Measuring with 0, which is MeasureSpec.UNSPECIFIED, and laying out at 1000 by 1000 makes
        // the RecyclerView bind and attach rows. Without the layout, getChildCount stays 0 and
        // names would return nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(List.of("New Playlist"), names(list));
    }

    @Test
    public void theImportButtonShowsOnlyWhilePlaylistsAreChosen() throws Exception {
        MainActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvSpotifyPlaylist);
        View button = activity.findViewById(R.id.importSpotifyPlaylistFABView);
        // Worked case: with no playlist chosen the button is hidden, one chosen playlist shows it,
        // and clicking the same row again leaves none chosen and hides it.
        assertEquals(View.GONE, button.getVisibility());
        list.getChildAt(1).performClick();
        // Checked before idling, so the visibility changes within the click itself.
        assertEquals(View.VISIBLE, button.getVisibility());
        ShadowLooper.idleMainLooper();
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void theStandaloneScreenImportsTheChosenPlaylist() throws Exception {
        // Repeats open's setup for a second user, u2, but fetches the API keys directly instead of
        // starting the providers, and builds no main screen. Idling lets the fetch's callback run
        // before the activity starts.
        System.setProperty("obratix.backend.url", backend);
        FirebaseDatabase.getInstance().getReference().child("app-config").child("api-keys").setValue(
                Map.of("spotify_client_id", "obratix-local-client", "spotify_client_secret", "obratix-local-secret"));
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u2", "Bo", "bo@example.com"));
        AppUtils.fetchApiKeys(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        SpotifyImportActivity activity = Robolectric.buildActivity(SpotifyImportActivity.class).setup().get();
        logIn(activity);
        RecyclerView list = activity.findViewById(R.id.rvSpotifyPlaylist);
        assertEquals(List.of("Morning Drive", "Quiet Evenings", "Workout Mix"), names(list));
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.importSpotifyPlaylistFAB).performClick();
        awaitDialog();
        // Uses contains rather than equality, so only this user's request for the second playlist
        // is required.
        assertTrue(imports.contains("userId=u2&spotifyUserId=localuser&spotifyPlaylistId=2Bx8Nc7Vm6Zl5Kj4Hg3Fd1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
