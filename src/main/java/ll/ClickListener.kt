/*
 * Click handler for the Charts tab's view-all buttons that navigates through global actions of the
 * fragment's navigation graph.
 */
package ll

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import me.obratix.obratix.R

/**
 * The Charts tab's "view all" buttons. Kind 0 opens the charts by country on the Spotify tab,
 * kind 1 on the YouTube tab (the tab order of ChartsByCountryFragment's pager), and any other kind
 * the year-end charts.
 */
class ClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // The fragment must sit in a NavHostFragment, or findNavController throws
        // IllegalStateException.
        val navController = NavHostFragment.findNavController(fragment)
        when (kind) {
            0, 1 -> {
                val bundle = Bundle()
                // kind doubles as the tab index, so kind 1 sends selected_tab_index 1.
                bundle.putInt("selected_tab_index", kind)
                navController.navigate(R.id.action_global_chartsByCountryFragment, bundle)
            }
            else -> navController.navigate(R.id.action_global_chartsByYearFragment)
        }
    }
}
