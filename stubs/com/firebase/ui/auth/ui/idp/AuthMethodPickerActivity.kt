// Stand-in for FirebaseUI's provider picker screen (firebase-ui-auth needs firebase-auth, which is not
// served). The merged classes name it only in kinds the app never constructs; it picks nothing.
package com.firebase.ui.auth.ui.idp

import com.firebase.ui.auth.ui.BaseAuthActivity

open class AuthMethodPickerActivity : BaseAuthActivity()
