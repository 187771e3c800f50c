// Stand-in for FirebaseUI's base of its sign-in screens (firebase-ui-auth needs firebase-auth,
// which is not served; sign-in runs on the stand-in com.firebase.ui.auth.KickoffActivity).
package com.firebase.ui.auth.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import authflow.ProviderHandler

open class BaseAuthActivity : AppCompatActivity() {
    /** Hands provider results on; made when first asked for. */
    val handler: ProviderHandler by lazy { ProviderHandler(application, null) }

    fun finishWithResult(intent: Intent?, resultCode: Int) {
        setResult(resultCode, intent)
        finish()
    }

    open fun hideProgress() {}
}
