// Stand-in for FirebaseUI's single-provider sign-in screen (see com.firebase.ui.auth.ui.BaseAuthActivity).
package com.firebase.ui.auth.ui.idp

import com.firebase.ui.auth.ui.BaseAuthActivity

class SingleSignInActivity : BaseAuthActivity()
