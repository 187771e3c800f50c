// Stand-in for FirebaseUI's screen that saves a credential (see com.firebase.ui.auth.ui.BaseAuthActivity).
package com.firebase.ui.auth.ui.credentials

import com.firebase.ui.auth.ui.BaseAuthActivity

/**
 * Saves nothing, unlike FirebaseUI's screen, which stores the credential.
 */
class CredentialSaveActivity : BaseAuthActivity()
