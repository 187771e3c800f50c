// Stand-in for the credential manager's error types (androidx.credentials is not on the class
// path), which the merged class app.util.AppUtils builds from a public-key DOM exception's type: a
// failure, and one kept as its raw type and message.
package credentials

open class CredentialFailure(@JvmField val type: String, message: String?) : Exception(message)

class DataResult(type: String, message: String?) : CredentialFailure(type, message)
