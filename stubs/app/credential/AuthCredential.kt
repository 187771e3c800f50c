// Stand-in for FirebaseUI's signed-in user model (firebase-auth is not served), which the merged
// class app.auth.ui.AuthTabsBinder turns into a sign-in result: the provider it came from.
package app.credential

class AuthCredential(@JvmField val providerId: String)
