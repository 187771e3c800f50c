/*
 * Only holds these three references for the My Music tab; this class reads and writes none of them
 * itself.
 */
package mymusic

import com.google.firebase.auth.FirebaseAuth

/** Keeps the My Music tab, the Auth instance and the auth state listener that switches the tab. */
class MyMusicPresenter {
    var fragment: Any? = null
    var auth: FirebaseAuth? = null
    var authListener: FirebaseAuth.AuthStateListener? = null
}
