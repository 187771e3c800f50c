/*
 * Shows a bottom-sheet grid of genres and hands the tapped genre back to whoever opened the sheet.
 * Genres arrive as a parcelable array in the arguments, are read in onCreate, and feed the adapter
 * built in onViewCreated. A tap posts a "genre_filter_result" fragment result holding the genre
 * and its index, then dismisses the sheet. onStart restyles the dialog's sheet container each time
 * the dialog starts, and onConfigurationChanged recomputes columns and spacing for the new screen.
 */
package me.obratix.obratix.ui.genre

import adapters.GenreFilterAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ui.binding.RecyclerLayoutBinding
import me.obratix.obratix.R
import me.obratix.obratix.models.Genre
import app.ui.AppUtils
import app.ui.GridSpacingItemDecoration

class GenreFilterBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Set only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: RecyclerLayoutBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned only when arguments exist, so the sheet must be created with arguments before
     * onViewCreated reads it.
     */
    lateinit var genres: List<Genre>
    private var selectedPosition = -1

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            genres = args.getParcelableArray("genre_moods")?.filterIsInstance<Genre>() ?: emptyList()
            selectedPosition = args.getInt("selected_position", -1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = RecyclerLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Runs after the dialog exists; if it is not a BottomSheetDialog or the Material container
        // is absent, the default look is kept.
        val sheet = dialog as? BottomSheetDialog ?: return
        val bottomSheet =
            sheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return

        // 16 dp converted to pixels for the current density, e.g. 32 px at density 2.0, truncated
        // by toInt.
        val margin =
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    resources.displayMetrics,
                ).toInt()
        val params = bottomSheet.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = margin
        params.marginEnd = margin
        params.bottomMargin = margin
        bottomSheet.layoutParams = params

        bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_rounded_background)

        val behavior = BottomSheetBehavior.from(bottomSheet)
        val isLandscape =
            resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
        // In landscape the sheet opens fully expanded and cannot stop half-way in the collapsed
        // state.
        if (isLandscape) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            // params was already handed back to the view above, so this later height change needs
            // the explicit requestLayout to take effect.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.requestLayout()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // The result is posted on the sheet's parent FragmentManager, so only a listener
        // registered on that same manager under the same key receives it.
        val genreAdapter =
            GenreFilterAdapter(
                genres = genres,
            ) { genre, position ->
                val resultBundle =
                    bundleOf(
                        "selected_genre" to genre,
                        "position" to position,
                    )
                parentFragmentManager.setFragmentResult("genre_filter_result", resultBundle)
                dismiss()
            }

        // Calculate span count
        val gridSpanCount = AppUtils.getGridSpanCount(requireContext())
        binding.list.layoutManager = GridLayoutManager(requireContext(), gridSpanCount)
        binding.list.adapter = genreAdapter
        binding.list.setHasFixedSize(true)
        binding.list.setItemViewCacheSize(20)

        val spacing =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                resources.displayMetrics,
            ).toInt()
        // Clearing existing decorations first keeps spacing from stacking if this runs again on
        // the same RecyclerView.
        while (binding.list.itemDecorationCount > 0) {
            binding.list.removeItemDecorationAt(0)
        }
        binding.list.addItemDecoration(GridSpacingItemDecoration(spacing))

        binding.list.scrollToPosition(0)
    }

    /**
     * Reads binding, so it expects the view to exist; the span count and the 8 dp spacing are
     * recomputed from the new configuration's metrics, and the decoration is replaced rather than
     * added to.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Update grid span count when configuration changes
        val gridSpanCount = AppUtils.getGridSpanCount(requireContext())
        (binding.list.layoutManager as? GridLayoutManager)?.spanCount = gridSpanCount

        // Re-apply item spacing
        val spacing =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                resources.displayMetrics,
            ).toInt()
        while (binding.list.itemDecorationCount > 0) {
            binding.list.removeItemDecorationAt(0)
        }
        binding.list.addItemDecoration(GridSpacingItemDecoration(spacing))

        binding.list.requestLayout()
    }
}
