/*
 * Stateless helpers for the standalone screens. Network checks ask the connectivity service afresh
 * on each call. The ads switch lives in the private SETTINGS_PREF_KEY preferences, the same file
 * that ValueListeners writes FORCE_YT_PLAYER into. Sharing and store links add
 * FLAG_ACTIVITY_NEW_TASK, so any context, not only an activity, can start them.
 */
package helpers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import me.obratix.obratix.R
import java.util.Random

/** The standalone screens' helper: network state, the ads switch, sharing and the store page. */
object ConnectivityHelper {

    /** True when the active network has internet capability. */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null capabilities result ends the check with false.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isConnected(context: Context) = isNetworkAvailable(context)

    /** The remote config's showAd switch, as last stored by setAdsEnabled. */
    fun shouldShowAds(context: Context) = prefs(context).getBoolean("SHOW_ADS_KEY", false)

    fun setAdsEnabled(context: Context, enabled: Boolean) {
        // apply updates memory at once and disk in the background, so shouldShowAds sees the new
        // value immediately.
        prefs(context).edit().putBoolean("SHOW_ADS_KEY", enabled).apply()
    }

    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(left, top, right, bottom)
        // The new margins take effect only after a layout pass, which this call requests.
        view.requestLayout()
    }

    /** A number from min to max, both included. */
    fun randomInt(min: Int, max: Int) = min + Random().nextInt(max - min + 1)

    fun shareText(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The intent is wrapped in a chooser titled by share_title, so the user picks the
        // receiving app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun shareApp(context: Context) = shareText(
        context,
        "Check out this great music discovery app \n\nObraTix - Discover Great Music : https://play.google.com/store/apps/details?id=me.obratix.obratix",
    )

    /** Feedback goes to the app's store page, where users rate and review it. */
    fun sendFeedback(context: Context) = openStorePage(context)

    /** The store app's page of this app, or the web page when no store app is installed. */
    fun openStorePage(context: Context) {
        val id = context.packageName
        try {
            // The package name is read from the context, so the link follows whatever application
            // id the build has.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // This second launch is outside the try, so if nothing handles it either, the
            // exception reaches the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun showError(context: Context, message: String? = null) {
        // A null message falls back to the error_try_again string, and the toast uses the long
        // duration.
        Toast.makeText(context, message ?: context.getString(R.string.error_try_again), Toast.LENGTH_LONG).show()
    }

    private fun prefs(context: Context) = context.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
}
