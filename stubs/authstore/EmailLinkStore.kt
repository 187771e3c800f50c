// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (FirebaseUI's stored email-link data and a task step).
package authstore

import android.app.Application
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

object EmailLinkStore {
    @JvmStatic
    fun clearData(application: Application) {
        application.getSharedPreferences("com.firebase.ui.auth.util.data.EmailLinkPersistenceManager", 0).edit().clear().apply()
    }
}

/** Carries a sign-in result on after linking; kind tells the step. */
class MediaSessionHolder(private val credential: Any?, private val kind: Int) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> = task
}
