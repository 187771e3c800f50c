/*
 * Binding for a layout that is nothing but a RecyclerView, so root and videosRecyclerView are the
 * same view. Only inflate can create it.
 */
package me.obratix.obratix.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.R

/** The view of layout/fragment_display_videos: the list of videos. */
class FragmentDisplayVideosBinding private constructor(val root: RecyclerView) {
    val videosRecyclerView: RecyclerView = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDisplayVideosBinding(inflater.inflate(R.layout.fragment_display_videos, parent, attachToParent) as RecyclerView)
    }
}
