/*
 * A single shared instance counts the answers to one batch of import requests, so every request of
 * the batch must use this same callback. answer closes the batch once the count reaches the number
 * of selected playlists.
 */
package listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import me.obratix.obratix.R
import me.obratix.obratix.ui.spotifyImport.SpotifyImportFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ui.dialog.ImportDialogClickListener

/**
 * Callback of the backend's import requests; kind 18 serves SpotifyImportFragment, which sends one
 * request per selected playlist. Once every request has answered, the import bar and progress bar
 * are hidden and a dialog reports the result; its button leaves the screen. Failures are logged and counted.
 */
class MediaSessionHolder(private val target: Any, private val kind: Int) : Callback<Any> {
    private var answered = 0
    private var failed = 0

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // A non-2xx HTTP status counts as a failure, the same as an error delivered to onFailure.
        if (!response.isSuccessful) failed++
        answer()
    }

    private fun answer() {
        val fragment = target as SpotifyImportFragment
        // With three playlists selected, the first two answers return here, and the third, with
        // answered at 3, closes the batch. An empty selection closes on the first answer.
        if (++answered < fragment.selectedPlaylists.size) return
        // The counters are reset before the binding check, so the next batch starts from zero even
        // when the view is gone.
        answered = 0
        val ok = failed == 0
        failed = 0
        val binding = fragment.binding ?: return
        binding.imageView.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        AlertDialog.Builder(fragment.requireContext(), R.style.CustomAlertDialog)
            .setTitle(if (ok) "Import Request Successful" else "Import Request Failed")
            .setIcon(R.drawable.ic_import_export_orange_24dp)
            .setMessage(if (ok) "Your playlist import request is successful, playlist import can take a moment in the background. Please check your playlist tab to see the imported playlist" else "Some playlist import requests could not be completed. Please try again.")
            .setPositiveButton("Done", ImportDialogClickListener(fragment, 0))
            .show()
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        android.util.Log.e("SpotifyImport", "Import request failed", t)
        failed++
        answer()
    }
}
