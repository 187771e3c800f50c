package me.obratix.obratix.ui.chartsByYear

import app.dispatch3.FragmentMenuProvider
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import ed.ViewUtils
import ge.ErrorReporter
import hk.YearEndAdapter
import app.host.FragmentHost
import lf.UserRecentBinding
import me.obratix.obratix.R
import v1.ListenerHolder
import app.ui.AppUtils
import java.util.Calendar

class ChartsByYearFragment : ListenerHolder() {
    private var binding: UserRecentBinding? = null
    private lateinit var mYearEndAdapter: YearEndAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?) : View? {
        val view = inflater.inflate(R.layout.fragment_charts_by_year, container, false)
        // missingId is advanced before each lookup, so the report names the first required view
        // that is absent.
        var missingId = R.id.appBarLayoutChartsByYear
        if (ViewUtils.findChildViewById(view, R.id.appBarLayoutChartsByYear) as AppBarLayout? != null) {
            missingId = R.id.rv_year_end
            val recyclerView = ViewUtils.findChildViewById(view, R.id.rv_year_end) as RecyclerView?
            if (recyclerView != null) {
                missingId = R.id.toolbarChartsByYear
                val toolbar = ViewUtils.findChildViewById(view, R.id.toolbarChartsByYear) as Toolbar?
                if (toolbar != null) {
                    val root = view as CoordinatorLayout
                    binding = UserRecentBinding(21, root, recyclerView, toolbar)
                    return root
                }
            }
        }
        // If any view is absent, binding stays null and no view is returned.
        ErrorReporter.report("Missing required view with ID: " + view.resources.getResourceName(missingId))
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view tree is not held. The binding!! uses elsewhere are only
        // valid between onCreateView and this point.
        binding = null
    }

    override fun onViewCreated(savedInstanceState: Bundle?, view: View) {
        (activity as FragmentHost).apply {
            setSupportActionBar(binding!!.toolbar as Toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.show()
        }
        requireActivity().addMenuProvider(FragmentMenuProvider(9, this), viewLifecycleOwner)

        // Years from last year back to 1950, newest first
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Current year excluded: for calendar year Y this gives Y-1950 entries, Y-1 first and 1950
        // last.
        val yearsList = (currentYear - 1 downTo 1950).toList()

        mYearEndAdapter = YearEndAdapter(yearsList)
        (binding!!.recyclerView as RecyclerView).adapter = mYearEndAdapter

        setupRecyclerView()
    }

    /**
     * Only the span count is changed, keeping the existing layout manager. The safe cast skips
     * this if the manager is not a grid.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        ((binding!!.recyclerView as RecyclerView).layoutManager as? GridLayoutManager)?.spanCount = spanCount
        (binding!!.recyclerView as RecyclerView).requestLayout()
    }

    /**
     * Span count is taken from the current context, so it matches the configuration at the time
     * the view is created.
     */
    private fun setupRecyclerView() {
        val spanCount = AppUtils.getGridSpanCount(requireContext())
        (binding!!.recyclerView as RecyclerView).layoutManager = GridLayoutManager(requireContext(), spanCount)
    }

}
