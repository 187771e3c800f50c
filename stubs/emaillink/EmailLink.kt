// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (FirebaseUI's email-link sign-in handlers, not served).
package emaillink

import android.app.Application
import authdata.Resource

open class SendEmailLinkHandler(@JvmField val application: Application) {
    open fun setResult(resource: Resource) {
    }
}

open class EmailLinkSignInHandler(@JvmField val application: Application)
