/*
 * Fetches related artists in two steps: first it reuses a saved Spotify token or gets a new one,
 * then it calls the related-artists endpoint and rebuilds the grid from the JSON. The token shares
 * its preferences file and keys with SpotifySearchPresenter.tokenCallback, which saves a new token
 * before the related request runs. The adapter holds the same list, so the list is refilled in
 * place and then the adapter is notified.
 */
package relatedartists

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import hk.ArtistAdapter
import java.util.Calendar
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.SecurePref
import me.obratix.obratix.network.spotify.SpotifyApi
import me.obratix.obratix.network.spotify.SpotifyArtist
import me.obratix.obratix.ui.artist.ArtistVideosActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import search.SpotifySearchPresenter

/**
 * The artist screen's second tab: Spotify's related artists of the artist (its artistId is the
 * Spotify id), with the saved client-credentials token while it is an hour old at most, or a new
 * one. One opens its own artist screen.
 */
class RelatedArtistsFragment : Fragment(), ArtistAdapter.ArtistClickListener {
    /**
     * This is the same list instance the adapter reads; assigning a new list instead would leave
     * the adapter showing the old one.
     */
    private val artists = ArrayList<Artist>()
    private lateinit var adapter: ArtistAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // newInstance always sets this argument, so the !! fails only if the fragment is built
        // another way.
        val artist = requireArguments().getParcelable<Artist>("artist_key")!!
        adapter = ArtistAdapter(artists, this)
        view.findViewById<RecyclerView>(R.id.recycler_layout_list).apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            this.adapter = this@RelatedArtistsFragment.adapter
        }
        val prefs = requireContext().getSharedPreferences("SPOTIFY_AUTH_TOKEN_PREF", Context.MODE_PRIVATE)
        val token = prefs.getString("SPOTIFY_AUTH_TOKEN", null)
        // TOKEN_EXPIRE_TIME holds the time the token was saved, so the token is valid for an hour
        // after that. For example, a token saved at 1,000,000 ms is reused until 4,600,000 ms. A
        // missing time reads as 0, which is long past.
        if (token != null && Calendar.getInstance().time.time < prefs.getLong("TOKEN_EXPIRE_TIME", 0) + 60 * 60 * 1000) {
            loadRelated(token, artist.artistId)
            return
        }
        val authKey = SecurePref(requireContext()).spotifyAuthKey
        // With no stored auth key nothing is requested, and the grid stays empty.
        if (authKey.isEmpty()) return
        SpotifyApi.Companion.createAuthClient().getToken(authKey, "client_credentials")
            .enqueue(SpotifySearchPresenter.tokenCallback(requireContext()) { loadRelated(it, artist.artistId) })
    }

    private fun loadRelated(token: String, artistId: String) {
        SpotifyApi.Companion.createQueryClient().getRelatedArtists("Bearer $token", artistId).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // A response without a body, such as an error status, leaves the grid as it was.
                val body = response.body() ?: return
                val gson = Gson()
                // The untyped body is turned back into a JSON tree so that its artists array can
                // be read as SpotifyArtist objects.
                val items = gson.fromJson(gson.toJsonTree(body).asJsonObject["artists"], Array<SpotifyArtist>::class.java)
                artists.clear()
                // The second image, as in the search results, or none when there are fewer.
                for (item in items) artists.add(Artist(item.id, item.name, item.uri, "spotify", if (item.images.size > 1) item.images[1].url else "", 0))
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                Log.e("RelatedArtists", "Related artists request failed", t)
            }
        })
    }

    override fun onArtistClick(artist: Artist, position: Int) {
        startActivity(Intent(requireContext(), ArtistVideosActivity::class.java).putExtra("artist_key", artist))
    }

    companion object {
        fun newInstance(artist: Artist) = RelatedArtistsFragment().apply {
            arguments = Bundle().apply { putParcelable("artist_key", artist) }
        }
    }
}
