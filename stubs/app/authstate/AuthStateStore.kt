// Stand-in for the Spotify auth library's session lookup (not served), which the merged class
// app.auth.ui.AuthTabsBinder asks before a login: no Spotify app session exists here.
package app.authstate

import android.content.Context
import app.anim.AuthSession

class AuthStateListener

object AuthStateStore {
    @JvmStatic
    fun findSession(context: Context, listener: AuthStateListener): AuthSession? = null

    @JvmStatic
    fun isCleared(context: Context) = false
}
