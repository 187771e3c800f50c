/*
 * Shows a progress bar in a frame layout. On each resume it reads the current video key from the
 * app's default-named shared preferences, and starts a background load through DiscoverDispatcher
 * when that key has changed. showError hides the bar and tells the user. onCreateView sets binding
 * and onViewCreated creates the presenter, and both must run before onResume uses them.
 */
package app.playlist.nowplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.n_2
import app.ui.binding.ProgressFrameBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.obratix.obratix.R
import discover.ui.DiscoverDispatcher

/* Shows videos related to the current video. */
class RelatedVideosFragment : Fragment() {

    lateinit var binding: ProgressFrameBinding
    @JvmField
    var currentVideoKey: String? = null
    lateinit var mRelatedVideosPresenter: DiscoverDispatcher

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root must be a FrameLayout, or the cast throws. Without the progress bar, a
        // NullPointerException names the missing id.
        val view = inflater.inflate(R.layout.fragment_related, container, false)
        val layout = view as FrameLayout
        val bar = view.findViewById<ProgressBar>(R.id.relatedVideosProgressBar)
        if (bar != null) {
            binding = ProgressFrameBinding(layout, bar, 1)
            return layout
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.relatedVideosProgressBar))
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val key = "current_video_pref_key"
        // The package name plus "_preferences", opened with mode 0 (MODE_PRIVATE), is the file
        // PreferenceManager uses by default.
        val sharedPreferences = context.getSharedPreferences(context.getPackageName().toString() + "_preferences", 0)
        val currentVideoKey = sharedPreferences.getString(key, null)
        // Comparing with the stored key skips the reload when the key is missing or unchanged.
        // Resuming on the same video does nothing.
        if (currentVideoKey != null && currentVideoKey != this.currentVideoKey) {
            this.currentVideoKey = currentVideoKey
            // 0 is View.VISIBLE; showError later sets 8, View.GONE.
            this.binding.progressBar.setVisibility(0)
            @Suppress("UNCHECKED_CAST")
            CoroutineScope(Dispatchers.IO).launch(
                block = n_2(currentVideoKey, this.mRelatedVideosPresenter, null, 13) as suspend CoroutineScope.() -> Unit
            )
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        this.mRelatedVideosPresenter =
            DiscoverDispatcher(this, 22)
    }

    /**
     * Hides the bar and shows a fixed message in a long Snackbar on the activity's content view.
     */
    fun showError(str: String?) {
        this.binding.progressBar.setVisibility(8)
        Snackbar.make(
            requireActivity().findViewById<View>(android.R.id.content),
            "An error occurred, please try again later",
            Snackbar.LENGTH_LONG
        ).show()
    }
}
