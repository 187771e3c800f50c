/*
 * Settings screen that shows the signed-in Firebase user, wires the settings buttons and restores
 * the stored player and video-quality choices. The auth state listener is built once in onCreate,
 * added in onStart and removed in onStop, and each callback goes through updateUserInfo.
 * onViewCreated fills the view from the current user, the language resource and the
 * "SETTINGS_PREF_KEY" preferences, then hands the same preferences to the player and quality
 * listeners. The binding exists only between onCreateView and onDestroyView, so updateUserInfo
 * returns early when it is null.
 */
package me.obratix.obratix.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.android.gms.common.SignInButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import databinding.FragmentSettingsBinding
import java.util.Locale
import me.obratix.obratix.R
import app.dispatch3.FragmentMenuProvider
import hl.PlayerOptionClickListener
import hl.SettingsClickListener
import hl.SignInResultListener
import hl.ThemedSpinnerAdapter
import hl.VideoQualitySpinnerListener
import app.ui.AppUtils
import app.ui.ImageLoader

class SettingsFragment : Fragment() {

    /**
     * Null outside the view's lifetime; updateUserInfo checks it so that late callers change
     * nothing.
     */
    var binding: FragmentSettingsBinding? = null
    lateinit var auth: FirebaseAuth
    lateinit var authStateListener: FirebaseAuth.AuthStateListener

    /**
     * Registered as a property during construction, because the Activity Result API needs
     * registration before the fragment is created; results go to SignInResultListener, which holds
     * this fragment.
     */
    val signInLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract(),
        SignInResultListener(this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = FirebaseAuth.getInstance()

        // Built once here so that onStart adds and onStop removes the very same instance; a new
        // lambda on each call could not be removed.
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth: FirebaseAuth ->
            val user: FirebaseUser? = firebaseAuth.currentUser
            updateUserInfo(user)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding!!.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here lets the view hierarchy be freed while the fragment stays
        // alive.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        auth.addAuthStateListener(authStateListener!!)
    }

    override fun onStop() {
        super.onStop()
        auth.removeAuthStateListener(authStateListener!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_settings))
            actionBar.setElevation(0f)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        requireActivity().addMenuProvider(
            FragmentMenuProvider(4, this),
            getViewLifecycleOwner()
        )

        // Fills the user section right away from the current user, whether or not anyone is signed
        // in.
        updateUserInfo(auth!!.getCurrentUser())

        binding!!.appVersion.setText(getString(R.string.app_version, "2.38"))
        binding!!.signIn.setSize(SignInButton.SIZE_WIDE)
        // Each button shares one listener class and gets its own index, 0 through 8, together with
        // this fragment.
        binding!!.signIn.setOnClickListener(SettingsClickListener(this, 0))
        binding!!.signOut.setOnClickListener(SettingsClickListener(this, 1))
        binding!!.buyMeACoffee.setOnClickListener(SettingsClickListener(this, 2))
        binding!!.buyMeACoffeeQrCode.setOnClickListener(SettingsClickListener(this, 3))
        binding!!.tvClearHistory.setOnClickListener(SettingsClickListener(this, 4))
        binding!!.clearUserData.setOnClickListener(SettingsClickListener(this, 5))
        binding!!.privacyPolicy.setOnClickListener(SettingsClickListener(this, 6))
        binding!!.faqs.setOnClickListener(SettingsClickListener(this, 7))
        binding!!.settingLanguageButton.setOnClickListener(SettingsClickListener(this, 8))

        val currentLang = AppUtils.getLanguageCode(requireContext())
        var langName = "English"
        try {
            // Builds a resource name from the language code, so "en" looks up "lang_en";
            // getIdentifier returns 0 when no such string exists, and langName then stays
            // "English".
            val resId = resources.getIdentifier("lang_" + currentLang, "string", requireContext().getPackageName())
            if (resId != 0) langName = getString(resId)
        } catch (e: Exception) {
            // Keep the default language name when the lookup fails
        }
        binding!!.settingLanguageButton.setText(getString(R.string.setting_language_btn_current, langName))

        val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences(
            "SETTINGS_PREF_KEY", Context.MODE_PRIVATE
        )
        // A missing key reads as false, so the default player starts checked; the two options are
        // checked by hand as a pair, so exactly one is set.
        val isYoutubeOption: Boolean = sharedPreferences.getBoolean("PLAYER_OPTION", false)
        if (isYoutubeOption) {
            binding!!.settingPlayerYoutube.setChecked(true)
            binding!!.settingPlayerDefault.setChecked(false)
        } else {
            binding!!.settingPlayerYoutube.setChecked(false)
            binding!!.settingPlayerDefault.setChecked(true)
        }
        // Index 0 goes to the YouTube option and 1 to the default player, each with the same
        // preferences.
        binding!!.settingPlayerYoutube.setOnClickListener(PlayerOptionClickListener(this, sharedPreferences, 0))
        binding!!.settingPlayerDefault.setOnClickListener(PlayerOptionClickListener(this, sharedPreferences, 1))

        val settingVideoQualitySpinner = binding!!.settingVideoQualitySpinner
        // Entries are the labels shown and values are what gets stored; the two arrays are matched
        // by position, so they need the same length and order.
        val qualityEntries = getResources().getStringArray(R.array.video_quality_entries)
        val qualityValues = getResources().getStringArray(R.array.video_quality_values)
        val qualitySpinnerAdapter = ThemedSpinnerAdapter(
            qualityEntries, this, settingVideoQualitySpinner, requireContext()
        )
        qualitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        settingVideoQualitySpinner.setAdapter(qualitySpinnerAdapter)
        val defaultQuality: String? = sharedPreferences.getString(
            "VIDEO_QUALITY_PREF_KEY", "default"
        )
        // indexOf gives -1 when the stored value is not among the values, for example when the
        // "default" fallback has no entry; the spinner then keeps its first item.
        val selectionValue: Int = qualityValues.indexOf(defaultQuality)
        if (selectionValue != -1) {
            settingVideoQualitySpinner.setSelection(selectionValue)
        }

        // Set after the stored selection is applied, and given the same values array and
        // preferences that position lookup relies on.
        settingVideoQualitySpinner.setOnItemSelectedListener(
            VideoQualitySpinnerListener(qualityValues, sharedPreferences)
        )
    }


    fun showMessage(message: String) {
        // requireView throws if the fragment has no view, so this is only for use while the view
        // exists.
        Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
    }

    fun updateUserInfo(user: FirebaseUser?) {
        if (binding == null) {
            return
        }

        val userDisplayName = binding!!.userDisplayName
        val linearLayoutCompat = binding!!.userInfoContainer
        val signOutButton = binding!!.signOut
        val userProfileIcon = binding!!.userProfileIcon
        val userUsername = binding!!.userUsername
        val signIn = binding!!.signIn

        if (user != null) {
            signIn.setVisibility(View.GONE)
            signOutButton.setVisibility(View.VISIBLE)
            linearLayoutCompat.setVisibility(View.VISIBLE)

            val email = user.email
            // Treats a blank display name as missing so the fallback chain can go on.
            val displayName = if (user.displayName.isNullOrBlank())
                null else user.displayName
            var displayName_username: String? = if (email == null)
                null else email.substringBefore('@')
            if (displayName_username.isNullOrBlank()) {
                displayName_username = null
            }

            val name = displayName ?: displayName_username ?: getString(
                R.string.settings_user_default_name
            )
            userDisplayName.setText(name)

            // Username: e-mail's local part, else the display name without spaces, else the uid
            val primaryUsername = if (!email.isNullOrBlank())
                email.substringBefore('@')
            else if (!user.displayName.isNullOrBlank())
                // "Ann Lee" becomes "annlee"; Locale.ROOT keeps the lowercase result the same on
                // every device locale.
                user.displayName!!.replace(" ", "").lowercase(Locale.ROOT)
            else
                user.uid

            // Only the chosen candidate is checked, so a blank uid also hides the username row.
            val finalUsername = if (primaryUsername.isNullOrBlank())
                null else primaryUsername

            if (finalUsername != null) {
                userUsername.setVisibility(View.VISIBLE)
                userUsername.setText(
                    getString(R.string.settings_user_username_format, finalUsername)
                )
            } else {
                userUsername.setVisibility(View.GONE)
                userUsername.setText("")
            }

            val uri = user.photoUrl
            val uriStr = uri?.toString()
            // A missing or blank photo URL shows the bundled icon and does not call the loader.
            if (uriStr.isNullOrBlank()) {
                userProfileIcon.setImageResource(R.drawable.round_icon_banner)
            } else {
                ImageLoader.loadImage(userProfileIcon, uriStr, true)
            }
        } else {
            // Signed out: shows sign-in, hides the account views and clears the text left by the
            // previous user.
            signIn.setVisibility(View.VISIBLE)
            signOutButton.setVisibility(View.GONE)
            linearLayoutCompat.setVisibility(View.GONE)
            userDisplayName.setText("")
            userUsername.setText("")
            userUsername.setVisibility(View.GONE)
            userProfileIcon.setImageResource(R.drawable.round_icon_banner)
        }
    }


}
