/*
 * start launches the request in a new IO scope and returns its Job, which the caller can cancel.
 * The network call runs off the main thread, and only the handling of the result switches to Main.
 */
package tasks

import androidx.lifecycle.n_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.obratix.obratix.network.obratix.ObratixApiClient
import me.obratix.obratix.ui.youtubeSearch.YoutubeSearchFragment

/**
 * Searches the backend (search?query=) for the fragment's query on the IO dispatcher; the response
 * is parsed and shown on the main thread by n_2 kind 9. kind names the task (24: YouTube search).
 */
class YoutubeSearchTask(
    private val fragment: YoutubeSearchFragment,
    private val query: String,
    private val completion: Any?,
    private val kind: Int
) {
    fun start(): Job = CoroutineScope(Dispatchers.IO).launch {
        val response = ObratixApiClient.createClient().getSearchResult(query)
        // The result of n_2 is cast to a suspending block and run with the Main context's scope as
        // its receiver.
        withContext(Dispatchers.Main) {
            (n_2(response, fragment, null, 9) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }
}
