// Stand-in for an accessibility action callback of a library's pager internals.
package accessibility

import android.view.View

interface ViewCommand {
    fun onPageNext(view: View): Boolean
}
