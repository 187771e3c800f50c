package databinding

import android.view.View
import android.widget.FrameLayout

/** The views of the followed-artists tab (layout fragment_user_artists). */
class FragmentUserArtistsBinding(
    val root: FrameLayout,
    val rvIxnoNia: View,
    val userNoArtistDescriptionTv: View,
    val userNoArtistImageView: View,
    val kind: Int
)
