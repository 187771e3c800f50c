package scratchmm

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import me.obratix.obratix.R
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.main.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyMusicScratch {
    companion object {
        @BeforeClass @JvmStatic fun seed() { System.setProperty("obratix.database.seed", "/tmp/seed-mm.json") }
    }

    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.javaClass.simpleName + ":" + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }
    fun idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); shadowOf(Looper.getMainLooper()).idle() }

    @Test fun flow() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        try { androidx.work.WorkManager.initialize(ctx, androidx.work.Configuration.Builder().setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build()) } catch (e: Exception) { println("WM " + e) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController
        nav.navigate(R.id.navigation_artists); idle()
        println("ARTISTS: " + texts(activity.window.decorView))
        nav.navigate(R.id.navigation_my_music); idle()
        println("SIGNED OUT: " + texts(activity.window.decorView))
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("u1", "Ann", "ann@example.com")); idle()
        println("SIGNED IN: " + texts(activity.window.decorView))
        FirebaseDatabase.getInstance().reference.child("user-music").child("u1").child("user-favorites").child("v9")
            .setValue(Video("v9", "Art", "", -5, "", "Fav Song", "")); idle()
        println("AFTER FAV: " + texts(activity.window.decorView))
        val fab = activity.findViewById<View>(R.id.fabUserPlaylist)
        println("fab: " + fab)
        FirebaseAuth.getInstance().signOut(); idle()
        println("SIGNED OUT AGAIN: " + texts(activity.window.decorView))
    }
}
