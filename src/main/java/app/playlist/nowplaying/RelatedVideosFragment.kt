package app.playlist.nowplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.PresenterTask
import app.ui.binding.ProgressFrameBinding
import coroutines.CoroutineLauncher
import coroutines.DispatcherRegistry
import errors.ErrorReporter
import me.obratix.obratix.R
import messages.MessageBar
import discover.ui.DiscoverDispatcher
import scheduling.IoDispatcher
import v1.ListenerHolder
import views.ViewLookup

/* Shows videos related to the current video. */
class RelatedVideosFragment : ListenerHolder() {

    lateinit var binding: ProgressFrameBinding
    @JvmField
    var currentVideoKey: String? = null
    lateinit var mRelatedVideosPresenter: DiscoverDispatcher

    /**
     * Returns null when the progress bar is missing from the layout. In that case binding is never
     * set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val view = inflater.inflate(R.layout.fragment_related, container, false)
        val layout = view as FrameLayout
        val bar = ViewLookup.findChild(view, R.id.relatedVideosProgressBar) as ProgressBar?
        if (bar != null) {
            binding = ProgressFrameBinding(layout, bar, 1)
            return layout
        }
        ErrorReporter.report("Missing required view with ID: " + view.resources.getResourceName(R.id.relatedVideosProgressBar))
        return null
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val key = "current_video_pref_key"
        // Reads the default preferences file, named after the package. Mode 0 is private.
        val sharedPreferences = context.getSharedPreferences(context.getPackageName().toString() + "_preferences", 0)
        val currentVideoKey = sharedPreferences.getString(key, null)
        // The list reloads only when the stored video key is set and differs from the last one
        // loaded. Returning with the same video keeps the shown results.
        if (currentVideoKey != null && currentVideoKey != this.currentVideoKey) {
            this.currentVideoKey = currentVideoKey
            // 0 is View.VISIBLE. The bar stays shown until the load ends or showError hides it.
            this.binding.progressBar.setVisibility(0)
            val dispatcherGroup = DispatcherRegistry.defaultGroup
            // The related-videos request runs on the IO dispatcher, off the main thread.
            CoroutineLauncher.launch(
                CoroutineLauncher.newScope(IoDispatcher.instance),
                null,
                null,
                PresenterTask(currentVideoKey, this.mRelatedVideosPresenter, null, 13),
                3
            )
        }
    }

    /**
     * The presenter is created here because onViewCreated runs before onResume, which uses it.
     */
    override fun onViewCreated(bundle: Bundle?, view: View) {
        this.mRelatedVideosPresenter =
            DiscoverDispatcher(this, 22)
    }

    fun showError(str: String?) {
        // 8 is View.GONE. The user sees the same fixed message whatever str holds.
        this.binding.progressBar.setVisibility(8)
        MessageBar.make(
            requireActivity().findViewById<View>(android.R.id.content),
            "An error occurred, please try again later",
            0
        ).show()
    }
}
