// Stand-in for FirebaseUI's welcome-back screen for identity providers (see
// com.firebase.ui.auth.ui.BaseAuthActivity).
package com.firebase.ui.auth.ui.idp

import com.firebase.ui.auth.ui.BaseAuthActivity

class WelcomeBackIdpPrompt : BaseAuthActivity()
