// Stand-in for the credential manager's public-key DOM exception (androidx.credentials is not on
// the class path), named by the merged class app.util.AppUtils.
package domexceptions

import credentials.CredentialFailure
import domerrors.DomError

class DomCredentialException(@JvmField val domError: DomError, message: String?) :
    CredentialFailure("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION", message) {
    companion object {
        /** A new exception of the template's kind for the given DOM error and message. */
        @JvmStatic
        fun from(domError: DomError, message: String?, template: DomCredentialException) = DomCredentialException(domError, message)
    }
}
