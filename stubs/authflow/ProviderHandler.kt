// Stand-in for FirebaseUI's provider response handlers (see authdata.Resource): it keeps the last
// result for its observer, and the credential waiting to be linked.
package authflow

import android.app.Application
import authdata.Resource
import com.firebase.ui.auth.IdpResponse

class ProviderHandler(val application: Application, val arguments: Any?) {
    var state: Resource? = null
    var pendingCredential: Any? = null

    fun setResult(resource: Resource) {
        state = resource
    }

    /** A provider's response: a success becomes the result, a failure its error. */
    fun handleResponse(response: IdpResponse) {
        val error = response.error
        setResult(if (error == null) Resource.forSuccess(response) else Resource.forFailure(error))
    }

    fun handleResult(response: IdpResponse) = handleResponse(response)
}
