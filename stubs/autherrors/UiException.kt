// Stand-ins for FirebaseUI's error and response types (see authdata.Resource).
package autherrors

import authdata.UserDetails
import java.io.Serializable

class UiException(val code: Int) : Exception("FirebaseUI error $code")

class SignInResponse(val user: UserDetails) : Serializable

class ResponseBuilder(val user: UserDetails) {
    fun build() = SignInResponse(user)
}
