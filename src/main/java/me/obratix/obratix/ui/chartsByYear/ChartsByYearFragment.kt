/*
 * Shows a grid of years, newest first, under a toolbar that becomes the activity's action bar.
 * onCreateView looks up the app bar, list and toolbar in the inflated layout and wraps them in a
 * binding, which stays set only until onDestroyView clears it. onViewCreated then installs the
 * toolbar, registers a menu provider, fills the adapter with years and sets a grid layout manager.
 * onConfigurationChanged recomputes the grid's column count through AppUtils.
 */
package me.obratix.obratix.ui.chartsByYear

import app.dispatch3.FragmentMenuProvider
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import hk.YearEndAdapter
import lf.UserRecentBinding
import me.obratix.obratix.R
import app.ui.AppUtils
import java.util.Calendar

class ChartsByYearFragment : Fragment() {
    private var binding: UserRecentBinding? = null
    private lateinit var mYearEndAdapter: YearEndAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val view = inflater.inflate(R.layout.fragment_charts_by_year, container, false)
        // missingId always holds the ID of the lookup about to run, so the exception names the
        // first absent view, checked in the order app bar, list, toolbar.
        var missingId = R.id.appBarLayoutChartsByYear
        if (ViewBindings.findChildViewById<View>(view, R.id.appBarLayoutChartsByYear) as AppBarLayout? != null) {
            missingId = R.id.rv_year_end
            val recyclerView = ViewBindings.findChildViewById<View>(view, R.id.rv_year_end) as RecyclerView?
            if (recyclerView != null) {
                missingId = R.id.toolbarChartsByYear
                val toolbar = ViewBindings.findChildViewById<View>(view, R.id.toolbarChartsByYear) as Toolbar?
                if (toolbar != null) {
                    // The cast assumes the layout root is a CoordinatorLayout and throws
                    // ClassCastException otherwise.
                    val root = view as CoordinatorLayout
                    binding = UserRecentBinding(21, root, recyclerView, toolbar)
                    return root
                }
            }
        }
        // If any view is absent, binding stays null and this throws.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).apply {
            setSupportActionBar(binding!!.toolbar as Toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.show()
        }
        // Tying the provider to viewLifecycleOwner removes it when the view is destroyed, so
        // recreating the view does not stack duplicate menu providers.
        requireActivity().addMenuProvider(FragmentMenuProvider(9, this), viewLifecycleOwner)

        // Years from last year back to 1950, newest first
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // For a current year N this yields N - 1950 entries, from N - 1 down to 1950; if N were
        // 1950 or earlier, the range would be empty.
        val yearsList = (currentYear - 1 downTo 1950).toList()

        mYearEndAdapter = YearEndAdapter(yearsList)
        (binding!!.recyclerView as RecyclerView).adapter = mYearEndAdapter

        setupRecyclerView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        ((binding!!.recyclerView as RecyclerView).layoutManager as? GridLayoutManager)?.spanCount = spanCount
        (binding!!.recyclerView as RecyclerView).requestLayout()
    }

    private fun setupRecyclerView() {
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        (binding!!.recyclerView as RecyclerView).layoutManager = GridLayoutManager(requireContext(), spanCount)
    }

}
