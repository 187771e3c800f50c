// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (an auth result's user).
package session

import com.google.android.gms.tasks.Task

class SessionResult(@JvmField val user: LinkedUser) {
    interface LinkedUser {
        fun linkWithCredential(credential: Any?): Task<Any?>
    }
}
