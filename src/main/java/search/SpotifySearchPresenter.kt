/*
 * The constructor chosen sets the mode: a fragment owner, or a view that can be detached. search
 * either uses a token at once or gets one first and searches in tokenCallback. Results reach
 * searchCallback, which can ask deliver whether to hand them to the view. Other screens also use
 * the companion tokenCallback to get a client-credentials token.
 */
package search

import android.content.Context
import android.util.Log
import app.search.artist.ArtistSearchCallback
import java.util.Calendar
import me.obratix.obratix.network.spotify.SpotifyApi
import me.obratix.obratix.network.spotify.SpotifyToken
import me.obratix.obratix.models.Artist
import me.obratix.obratix.ui.spotifySearch.SpotifySearchFragment
import presenters.SpotifySearchView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Spotify artist search for SpotifySearchFragment or a SpotifySearchView (the standalone
 * SpotifySearchActivity): the clients of the accounts and Web API hosts, and the callbacks of the
 * token and search requests.
 */
class SpotifySearchPresenter private constructor(private val owner: SpotifySearchFragment?, private var view: SpotifySearchView?) {
    constructor(fragment: SpotifySearchFragment) : this(fragment, null)
    constructor(view: SpotifySearchView) : this(null, view)

    /**
     * Valid only on a presenter built for a fragment; on one built for a view, owner is null and
     * this throws.
     */
    val fragment get() = owner!!
    /**
     * lazy builds each client on the first read of .value, so a presenter that never searches
     * creates neither.
     */
    val authApi = lazy { SpotifyApi.Companion.createAuthClient() }
    val searchApi = lazy { SpotifyApi.Companion.createQueryClient() }
    /**
     * One callback instance serves every search made by this presenter.
     */
    val searchCallback = ArtistSearchCallback(this)

    /** A client-credentials token for the query, then a search for 20 artists from offset 0. */
    fun tokenCallback(context: Context, query: String) = tokenCallback(context) { token ->
        searchApi.value.searchArtists("Bearer $token", query, "artist", 20, 0).enqueue(searchCallback)
    }

    /** Searches with the saved token, or first asks for a client-credentials token with authKey. */
    fun search(context: Context, query: String, type: String, authKey: String, token: String?, limit: Int, offset: Int) {
        if (token != null) searchApi.value.searchArtists("Bearer $token", query, type, limit, offset).enqueue(searchCallback)
        else authApi.value.getToken(authKey, "client_credentials").enqueue(tokenCallback(context, query))
    }

    /** Hands the artists to the view, unless the search is the fragment's; false then. */
    fun deliver(artists: List<Artist>): Boolean {
        // The fragment takes its results another way, and false tells the caller so.
        if (owner != null) return false
        // After detach the artists are dropped, but true is still returned.
        view?.showArtists(artists)
        return true
    }

    fun detach() {
        view = null
    }

    companion object {
        /** A client-credentials token: kept for an hour in SPOTIFY_AUTH_TOKEN_PREF, then handed on. */
        fun tokenCallback(context: Context, then: (String) -> Unit) = object : Callback<SpotifyToken> {
            override fun onResponse(call: Call<SpotifyToken>, response: Response<SpotifyToken>) {
                // A response without a token, such as an error, ends here: nothing is saved and
                // then is not called.
                val token = response.body()?.access_token ?: return
                context.getSharedPreferences("SPOTIFY_AUTH_TOKEN_PREF", Context.MODE_PRIVATE).edit()
                    .putString("SPOTIFY_AUTH_TOKEN", token)
                    .putLong("TOKEN_EXPIRE_TIME", Calendar.getInstance().time.time).apply()
                then(token)
            }

            override fun onFailure(call: Call<SpotifyToken>, t: Throwable) {
                Log.e("SpotifySearch", "Token request failed", t)
            }
        }
    }
}
