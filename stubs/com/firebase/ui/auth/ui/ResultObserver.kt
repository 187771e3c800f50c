// Stand-in for FirebaseUI's observer of a sign-in step's result (see BaseAuthActivity).
package com.firebase.ui.auth.ui

abstract class ResultObserver(val activity: BaseAuthActivity) {
    abstract fun onSuccess(result: Any)
    abstract fun onFailure(e: Exception)
}
