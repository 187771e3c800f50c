/*
 * Inflates the settings layout and captures its views as public fields, so the settings screen
 * reads them directly without repeated lookups. The only way to build one is the inflate factory,
 * which passes the inflated view to the private constructor. The fields are then filled in
 * declaration order by findViewById on that view. @JvmField exposes each one to Java as a plain
 * field, and getRoot returns the view the fragment hands back.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.gms.common.SignInButton
import me.obratix.obratix.R

/** The views of layout/fragment_settings that the settings screen uses. */
class FragmentSettingsBinding private constructor(private val rootView: View) {
    @JvmField val appVersion: TextView = rootView.findViewById(R.id.app_version)
    @JvmField val signIn: SignInButton = rootView.findViewById(R.id.sign_in)
    @JvmField val signOut: Button = rootView.findViewById(R.id.sign_out)
    @JvmField val buyMeACoffee: Button = rootView.findViewById(R.id.buy_me_a_coffee)
    @JvmField val buyMeACoffeeQrCode: ImageView = rootView.findViewById(R.id.buy_me_a_coffee_qr_code)
    @JvmField val tvClearHistory: TextView = rootView.findViewById(R.id.tv_clear_history)
    @JvmField val clearUserData: TextView = rootView.findViewById(R.id.clear_user_data)
    @JvmField val privacyPolicy: TextView = rootView.findViewById(R.id.privacy_policy)
    @JvmField val faqs: TextView = rootView.findViewById(R.id.faqs)
    @JvmField val settingLanguageButton: Button = rootView.findViewById(R.id.setting_language_button)
    @JvmField val settingPlayerYoutube: RadioButton = rootView.findViewById(R.id.setting_player_youtube)
    @JvmField val settingPlayerDefault: RadioButton = rootView.findViewById(R.id.setting_player_default)
    @JvmField val settingVideoQualitySpinner: Spinner = rootView.findViewById(R.id.setting_video_quality_spinner)
    @JvmField val userDisplayName: TextView = rootView.findViewById(R.id.user_display_name)
    @JvmField val userInfoContainer: LinearLayoutCompat = rootView.findViewById(R.id.user_info_container)
    @JvmField val userProfileIcon: ImageView = rootView.findViewById(R.id.user_profile_icon)
    @JvmField val userUsername: TextView = rootView.findViewById(R.id.user_username)

    /**
     * Returns exactly the view that inflate produced, which is not always the layout's own top
     * view (see inflate).
     */
    fun getRoot(): View = rootView

    companion object {
        /**
         * LayoutInflater.inflate returns the parent, not the inflated layout, when attachToParent
         * is true and parent is non-null. In that case every lookup above searches the whole
         * parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSettingsBinding(inflater.inflate(R.layout.fragment_settings, parent, attachToParent))
    }
}
