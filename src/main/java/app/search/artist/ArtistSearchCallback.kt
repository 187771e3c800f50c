/*
 * Handles the result of a Spotify artist search. Each returned item becomes an Artist model, and
 * the list is first offered to the presenter's deliver. If deliver returns false, the callback
 * instead replaces the presenter's fragment list, notifies its adapter and toggles the progress
 * and empty-state views.
 */
package app.search.artist

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import me.obratix.obratix.models.Artist
import me.obratix.obratix.network.spotify.SpotifySearchResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import search.SpotifySearchPresenter

class ArtistSearchCallback(private val owner: SpotifySearchPresenter) : Callback<SpotifySearchResult> {

    override fun onFailure(call: Call<SpotifySearchResult>, t: Throwable) {
        // Failures leave the list as it was, hide the progress bar and show the empty state when
        // there is nothing listed.
        t.localizedMessage
        // The standalone search screen gets an empty result, which hides its progress bar too.
        if (owner.deliver(emptyList())) return
        // A null binding means the view is gone, so the callback returns without touching any
        // views.
        val fragment = owner.fragment
        val binding = fragment.binding ?: return
        (binding.progressBar as ProgressBar).visibility = View.GONE
        if (fragment.artists.isEmpty()) {
            (binding.animationView as LottieAnimationView).visibility = View.VISIBLE
            (binding.textView as TextView).visibility = View.VISIBLE
            (binding.imageView as ImageView).visibility = View.VISIBLE
        }
    }

    override fun onResponse(call: Call<SpotifySearchResult>, result: Response<SpotifySearchResult>) {
        // Unsuccessful responses and null bodies return without touching any view, so the progress
        // bar keeps its current state.
        if (!result.isSuccessful) return

        val response = result.body() ?: return
        val artistItems = response.artists.items

        val models = ArrayList<Artist>()
        for (item in artistItems) {
            // Uses the second image when there are at least two, and otherwise an empty URL.
            val imageUrl = if (item.images.size > 1) item.images[1].url else ""

            val artist = Artist(
                item.id,
                item.name,
                item.uri,
                "spotify",
                imageUrl,
                0
            )
            models.add(artist)
            artist.toString()
        }

        // This is the same hand-off as on failure: a true result from deliver means the fragment
        // list is left untouched.
        if (owner.deliver(models)) return
        val fragment = owner.fragment
        val artists = fragment.artists
        val binding = fragment.binding ?: return

        val progressBar = binding.progressBar as ProgressBar

        // Both branches replace the list and hide the progress bar; only an empty result also
        // shows the animation, text and image empty-state views.
        if (models.size > 0) {
            progressBar.visibility = View.GONE
            artists.clear()
            artists.addAll(models)
            fragment.artistAdapter.notifyDataSetChanged()
        } else {
            artists.clear()
            artists.addAll(models)
            fragment.artistAdapter.notifyDataSetChanged()
            progressBar.visibility = View.GONE
            (binding.animationView as LottieAnimationView).visibility = View.VISIBLE
            (binding.textView as TextView).visibility = View.VISIBLE
            (binding.imageView as ImageView).visibility = View.VISIBLE
        }
    }
}
