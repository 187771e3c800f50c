/*
 * Holds the genre screen's small listeners, each keeping the activity and acting on it: the filter
 * dialog's pick, confirm and cancel, the banner ad's load and the app bar's collapse. A pick only
 * stores a position. Nothing loads until the confirm listener refreshes the header and then
 * reloads the playlists, so cancelling leaves the list shown as it was.
 */
package me.obratix.obratix.ui.genreMoods

import android.content.DialogInterface
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** The genre filter dialog's choice: remembers the position picked. */
class GenreSelectListener(private val activity: GenreMoodsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        GenreMoodsActivity.setSelectedPosition(activity, which)
    }
}

/** The genre filter dialog's "Filter": shows the genre picked and loads its playlists. */
class FilterConfirmListener(private val activity: GenreMoodsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The header is refreshed before the reload, both from the position GenreSelectListener
        // stored; which is the pressed button here and is not used.
        GenreMoodsActivity.refreshGenreHeader(activity)
        GenreMoodsActivity.reloadPlaylists(activity)
    }
}

/** The genre filter dialog's "Cancel". */
object CancelListener : DialogInterface.OnClickListener {
    /**
     * A stateless object, so one instance serves every dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

/** Shows the banner once an ad has loaded. */
class GenreMoodsAdListener(private val activity: GenreMoodsActivity) : AdListener() {
    override fun onAdLoaded() {
        activity.artistsAdView.visibility = View.VISIBLE
    }
}

/**
 * Shows the genre's title in the collapsing toolbar only when the app bar is fully collapsed; else
 * the title in the header shows it.
 */
class AppBarOffsetListener(private val activity: GenreMoodsActivity) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset runs from 0 (expanded) down to minus totalScrollRange (fully collapsed).
        // With a range of 300, an offset of -300 gives 0 and moves the title into the toolbar;
        // -120 gives -180 and keeps it in the header.
        if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
            activity.genre_toolbar_layout.title = activity.genreMoodTitle.text
            // INVISIBLE rather than GONE keeps the header's space, so its layout doesn't shift as
            // the title moves.
            activity.genreMoodTitle.visibility = View.INVISIBLE
        } else {
            activity.genre_toolbar_layout.title = " "
            activity.genreMoodTitle.visibility = View.VISIBLE
        }
    }
}
