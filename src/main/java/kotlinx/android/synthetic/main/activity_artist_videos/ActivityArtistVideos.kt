/*
 * Extension properties on Activity for the artist videos layout's views. Each read calls
 * findViewById again and nothing is cached, so they work only after setContentView has set that
 * layout.
 */
package kotlinx.android.synthetic.main.activity_artist_videos

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import me.obratix.obratix.R

// The views of layout/activity_artist_videos that ArtistVideosActivity names, looked up by id
// (the accessors Kotlin's synthetic view import gave).
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * The declared types are not nullable, so a view missing from the current layout makes the read
 * throw instead of returning null.
 */
val Activity.appBar: AppBarLayout get() = findViewById(R.id.appBar)
val Activity.collapsingToolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsingToolbar)
val Activity.artistThumbnail: ImageView get() = findViewById(R.id.artistThumbnail)
val Activity.titleView: TextView get() = findViewById(R.id.titleView)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.adView: AdView get() = findViewById(R.id.adView)
