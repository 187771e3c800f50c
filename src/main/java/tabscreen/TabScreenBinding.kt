package tabscreen

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.common.SignInButton
import com.google.android.material.tabs.TabLayout

/**
 * The views of the My Music tab (layout fragment_my_music): signedOutLayout holds the sign-in
 * prompt, signedInView the pager of the user's tabs.
 */
class TabScreenBinding(
    val coordinator: CoordinatorLayout,
    val signInButton: SignInButton,
    val signedOutLayout: ConstraintLayout,
    val tabLayout: TabLayout,
    val toolbar: Toolbar,
    val signedInView: View,
    val kind: Int
)
