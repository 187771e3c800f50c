/*
 * Gives MainActivity one object for two callbacks: bottom-bar item selection, which becomes a
 * NavController navigation, and the result of the FirebaseUI sign-in launch. Navigation reads the
 * current back-stack entry to skip reselection and to pick slide directions. It then navigates
 * with options that save and restore each tab's state.
 */
package app.main.listeners

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import androidx.navigation.NavOptions
import com.firebase.ui.auth.FirebaseAuthUIAuthenticationResult
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.auth.FirebaseAuth
import java.util.Objects
import me.obratix.obratix.R
import me.obratix.obratix.ui.main.MainActivity

// Handles bottom navigation item selection and the sign-in result for MainActivity.
class MainMenuListener(private val mainActivity: MainActivity) : ActivityResultCallback<FirebaseAuthUIAuthenticationResult>,
    NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val currentDestinationId = mainActivity.navController.currentBackStackEntry?.destination?.id
        // Reselecting the destination already shown returns true without navigating, so the item
        // stays selected and no duplicate entry is pushed.
        if (currentDestinationId == item.itemId) {
            return true
        }

        val menuOrderedIds = listOf<Int>()
        // Slide direction comes from each id's position in menuOrderedIds. An id missing from the
        // list gives -1, and then all four animations stay -1, meaning none. For example, current
        // at 0 and target at 2 slides the new screen in from the right.
        val currentDestinationOrder = currentDestinationId?.let { menuOrderedIds.indexOf(it) } ?: -1
        val targetDestinationOrder = menuOrderedIds.indexOf(item.itemId)
        val popUpToAction = mainActivity.navController.graph.startDestinationId
        var enterAnim = -1
        var exitAnim = -1
        var popEnterAnim = -1
        var popExitAnim = -1

        if (currentDestinationOrder != -1 && targetDestinationOrder != -1) {
            if (targetDestinationOrder > currentDestinationOrder) {
                enterAnim = R.anim.slide_in_right
                exitAnim = R.anim.slide_out_left
                popEnterAnim = R.anim.slide_in_left
                popExitAnim = R.anim.slide_out_right
            } else {
                enterAnim = R.anim.slide_in_left
                exitAnim = R.anim.slide_out_right
                popEnterAnim = R.anim.slide_in_right
                popExitAnim = R.anim.slide_out_left
            }
        }


        try {
            mainActivity.navController.navigate(
                item.itemId,
                null,
                NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .setRestoreState(true)
                    .setPopUpTo(popUpToAction, false, true)
                    .setEnterAnim(enterAnim)
                    .setExitAnim(exitAnim)
                    .setPopEnterAnim(popEnterAnim)
                    .setPopExitAnim(popExitAnim)
                    .build(),
            )
            return true
        } catch (e: Exception) {
            // Navigation failures are only logged, and returning true still marks the item as
            // selected.
            Log.e("MainActivity", "Navigation error: " + e.message)
            return true
        }

    }

    override fun onActivityResult(result: FirebaseAuthUIAuthenticationResult) {
        val authResult = result.idpResponse
        if (result.resultCode == Activity.RESULT_OK) {
            val firebaseUser = FirebaseAuth.getInstance().currentUser
            if (firebaseUser != null) {
                mainActivity.observeUser(firebaseUser)
            }
            // After a successful sign-in the activity is finished and a new MainActivity is
            // started, so the screen is rebuilt for the signed-in user.
            mainActivity.finish()
            mainActivity.startActivity(
                Intent(
                    mainActivity,
                    MainActivity::class.java
                )
            )
        } else {
            if (authResult != null) {
                val exception = authResult.error
                if (exception == null || exception.errorCode != 1) {
                    Objects.toString(exception)
                }
            }
        }
    }
}
