/*
 * It is posted to run later, so by the time it runs the view may be gone, and it checks for that
 * first.
 */
package runnables

import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.auth.FirebaseUser
import me.obratix.obratix.ui.tabMyMusic.MyMusicFragment

/** Kind 9: sets up the signed-in user's tabs on the My Music tab. */
class MyMusicRunnable(val kind: Int, val fragment: MyMusicFragment, val user: FirebaseUser) : Runnable {
    override fun run() {
        if (!fragment.isViewReady()) return
        fragment.setupTabs(fragment.binding.signedInView as ViewPager2, user, fragment.openOptionsRequested)
        // The flag is cleared after use, so an open-options request applies to one tab setup only.
        fragment.openOptionsRequested = false
    }
}
