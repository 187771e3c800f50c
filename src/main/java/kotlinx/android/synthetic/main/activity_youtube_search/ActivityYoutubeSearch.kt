/*
 * Extension properties on Activity that look up the YouTube search layout's views by id on every
 * read, with no caching.
 */
package kotlinx.android.synthetic.main.activity_youtube_search

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdView
import me.obratix.obratix.R

// The views of layout/activity_youtube_search that YoutubeSearchActivity names, looked up by id
// (the accessors Kotlin's synthetic view import gave).
val Activity.progressBarShower: ProgressBar? get() = findViewById(R.id.progressBarShower)
/**
 * The progress, error and sad-animation views are typed nullable, so a failed lookup yields null.
 * frameContainer and the ad view are not nullable, so a failed lookup throws instead.
 */
val Activity.errorTextView: TextView? get() = findViewById(R.id.errorTextView)
val Activity.sadAnimationHolder: LinearLayout? get() = findViewById(R.id.sadAnimationHolder)
val Activity.sadAnimationView: LottieAnimationView? get() = findViewById(R.id.sadAnimationView)
val Activity.frameContainer: FrameLayout get() = findViewById(R.id.frameContainer)
val Activity.youtubeSearchAdView: AdView get() = findViewById(R.id.youtubeSearchAdView)
