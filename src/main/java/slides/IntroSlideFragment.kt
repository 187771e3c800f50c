/*
 * Each page reads its position from its arguments and uses it as an index into the parallel title
 * and text arrays, so both arrays need an entry at every position the pager creates.
 */
package slides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obratix.obratix.R

/** One page of the intro: the title and text at its position in the intro arrays. */
class IntroSlideFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_intro_slide, container, false)
        // Set only by newInstance; without arguments, requireArguments throws.
        val position = requireArguments().getInt(ARG_POSITION)
        // A position past the end of either array throws an index exception.
        view.findViewById<TextView>(R.id.intro_slide_title)!!.text = resources.getStringArray(R.array.intro_titles)[position]
        view.findViewById<TextView>(R.id.intro_slide_text)!!.text = resources.getStringArray(R.array.intro_texts)[position]
        return view
    }

    companion object {
        private const val ARG_POSITION = "slide_position"

        fun newInstance(position: Int) = IntroSlideFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }
}
