// Stand-ins for FirebaseUI's welcome-back screens (firebase-auth is not served; sign-in runs on the
// stand-in com.firebase.ui.auth.KickoffActivity).
package com.firebase.ui.auth.ui.email

import android.app.Activity

class WelcomeBackPasswordPrompt : Activity()

class WelcomeBackEmailLinkPrompt : Activity()
