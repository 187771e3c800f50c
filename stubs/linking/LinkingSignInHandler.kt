// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (FirebaseUI's account-linking sign-in handler).
package linking

import authdata.Resource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

open class LinkingSignInHandler {
    open fun setResult(resource: Resource) {
    }

    /**
     * fetchProvidersForEmail resolves to an empty list at once without asking Firebase Auth,
     * unlike FirebaseUI.
     */
    companion object {
        /** The sign-in providers an email is known with. */
        @JvmStatic
        fun fetchProvidersForEmail(auth: FirebaseAuth, params: Any?, email: String?): Task<List<String>> =
            Tasks.forResult(emptyList())
    }
}

/** The provider a sign-in came from. */
fun interface ProviderInfo {
    fun providerId(): String
}

/** A sign-in that collided with an account already using the email. */
class CollisionException(@JvmField val info: Any?, @JvmField val email: String?) : Exception()
