/*
 * Shows the screen where the user types the confirmation code sent to a phone number, with a
 * resend countdown and a clipboard paste of the code. The countdown lives in millisUntilFinished:
 * startCountdown takes 500 ms off and reposts countdownRunnable on the handler while time remains.
 * The handler posts are cleared in onSaveInstanceState and onDestroy, and are restarted in
 * onResume. The remaining time is saved under "millis_until_finished" and read back in onCreate.
 * Views are bound in onViewCreated, so onStart, onResume and startCountdown rely on it having run
 * first.
 */
package app.auth.phone

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import base.BaseFragment
import codec.HexCodec
import com.firebase.ui.auth.ui.phone.SpacedEditText
import media.MediaSessionHolder
import me.obratix.obratix.R
import app.runnables.SwitchRunnable
import verification.TransportViewModel
import watcher.CodeTextWatcher

class PhoneVerificationFragment : BaseFragment() {

    lateinit var progressBar: ProgressBar
    lateinit var editPhoneNumber: TextView
    lateinit var resendCodeView: TextView
    lateinit var tickerView: TextView
    lateinit var codeInput: SpacedEditText

    lateinit var viewModel: PhoneVerificationViewModel
    var phoneNumber: String? = null

    /**
     * Stays false until the first onResume, so onResume can skip the clipboard check when the
     * screen first appears.
     */
    var resumedOnce = false
    val handler = Handler()
    val countdownRunnable = SwitchRunnable(this, 26)
    /**
     * Remaining countdown time in milliseconds: it starts at 60 seconds and is replaced by the
     * saved value after recreation.
     */
    var millisUntilFinished = 60000L

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        ViewModelProvider(requireActivity())[TransportViewModel::class.java].state.observe(
            viewLifecycleOwner, PhoneVerificationObserver(this)
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        viewModel = ViewModelProvider(requireActivity())[PhoneVerificationViewModel::class.java]

        phoneNumber = requireArguments().getString("extra_phone_number")

        // The bundle is non-null only on recreation, so the countdown carries on from the saved
        // time instead of restarting at 60 s; Bundle.getLong gives 0 if the key is absent.
        if (bundle != null) {
            millisUntilFinished = bundle.getLong("millis_until_finished")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fui_confirmation_code_layout, viewGroup, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending tick so the runnable is not run after the fragment is destroyed.
        handler.removeCallbacks(countdownRunnable)
    }

    override fun hideProgress() {
        progressBar.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // The clipboard is only checked when coming back to the screen, not on the first resume
        if (!resumedOnce) {
            resumedOnce = true
            return
        }

        // Fill in a six-digit code found on the clipboard
        val manager = requireContext().getSystemService(ClipboardManager::class.java)!!
        val data = manager.primaryClip
        // Only a clip with exactly one item is considered.
        if (data != null && data.itemCount == 1) {
            val e = data.getItemAt(0).text
            if (e != null && e.length == 6) {
                try {
                    // The parse serves only as a numeric check: on NumberFormatException the field
                    // is left as it was.
                    e.toString().toInt()
                    codeInput.setText(e)
                } catch (f: NumberFormatException) { }
            }
        }

        // Removing before posting keeps a single pending tick; this also resumes ticking after
        // onSaveInstanceState cleared it, but only on resumes after the first one.
        handler.removeCallbacks(countdownRunnable)
        handler.postDelayed(countdownRunnable, 500L)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Ticking stops here while the state is saved, and onResume posts it again.
        handler.removeCallbacks(countdownRunnable)
        bundle.putLong("millis_until_finished", millisUntilFinished)
    }

    override fun onStart() {
        super.onStart()
        // Focuses the code field and opens the soft keyboard each time the fragment starts.
        codeInput.requestFocus()
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(codeInput, 0)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        progressBar = view.findViewById(R.id.top_progress_bar)
        editPhoneNumber = view.findViewById(R.id.edit_phone_number)
        tickerView = view.findViewById(R.id.ticker)
        resendCodeView = view.findViewById(R.id.resend_code)
        codeInput = view.findViewById(R.id.confirmation_code)

        requireActivity().title = getString(R.string.fui_verify_your_phone_title)

        // The first tick runs at once, so the display starts at 59.5 s remaining, which shows as
        // 60.
        startCountdown()
        // The field starts out filled with six dashes.
        codeInput.setText("------")

        val codeWatcher = CodeTextWatcher(codeInput, MediaSessionHolder(this, 20))
        codeInput.addTextChangedListener(codeWatcher)

        editPhoneNumber.text = phoneNumber
        // Both views get the same listener class, told apart by the second argument.
        editPhoneNumber.setOnClickListener(PhoneClickListener(this, 1))
        resendCodeView.setOnClickListener(PhoneClickListener(this, 0))

        val utils = HexCodec
        val context = requireContext()
        val config = PhoneTosPolicy.parameters()
        val emailFooterView = view.findViewById<TextView>(R.id.email_footer_tos_and_pp_text)
        utils.setupTermsText(context, config, emailFooterView)
    }

    override fun showProgress(i: Int) {
        progressBar.visibility = View.VISIBLE
    }

    fun startCountdown() {
        // Each tick takes off 500 ms; the seconds shown are rounded up, so 1000 ms shows 2 and 500
        // ms shows 1. When 500 drops to 0, the ticker is hidden and the resend view is shown.
        millisUntilFinished -= 500L
        if (millisUntilFinished <= 0) {
            tickerView.text = ""
            tickerView.visibility = View.GONE
            resendCodeView.visibility = View.VISIBLE
        } else {
            val text = String.format(
                getString(R.string.fui_resend_code_in),
                (millisUntilFinished / 1000 + 1).toLong()
            )
            tickerView.text = text
            // The next tick is posted only on this branch, so the countdown stops for good once it
            // has run out.
            handler.postDelayed(
                countdownRunnable,
                500L
            )
        }
    }
}
