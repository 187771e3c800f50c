package bindings

import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of fragment_discover_artists that DiscoverArtistsFragment keeps. */
class FragmentDiscoverArtistsBinding(
    val root: CoordinatorLayout,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView,
    val toolbar: Toolbar,
    val variant: Int
)
