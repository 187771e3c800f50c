/*
 * Routes the outcome of one asynchronous sign-in step back to the screen that started it, with one
 * class serving four kinds of screen. Each constructor fixes a kind code and stores the screen and
 * one extra value in target and payload, whose roles swap from kind to kind. onSuccess and
 * onFailure switch on that code and cast the two fields back. A result either finishes the screen
 * with an intent built from the AuthResult or goes to a handler for further processing.
 */
package app.auth2

import android.app.Activity
import android.content.Intent
import app.auth.ui.AuthProvider
import app.auth.ui.AuthResult
import app.auth.ui.ResultException
import authflow.ProviderHandler
import com.firebase.ui.auth.ui.BaseAuthActivity
import com.firebase.ui.auth.ui.ResultObserver
import com.firebase.ui.auth.ui.credentials.CredentialSaveActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.firebase.ui.auth.ui.idp.SingleSignInActivity
import com.firebase.ui.auth.ui.idp.WelcomeBackIdpPrompt

class AuthResultListener : ResultObserver {
    /**
     * Kind codes: 0 is credential save, 1 is the method picker, 2 is single sign-in, and any other
     * value is the welcome-back prompt. A branch throws ClassCastException if target and payload
     * do not hold the types it casts to.
     */
    val kind: Int
    val target: Any?
    val payload: Any?

    constructor(activity: CredentialSaveActivity, result: AuthResult?) : super(activity) {
        this.kind = 0
        this.target = activity
        this.payload = result
    }

    /**
     * The caller picks kind. Payload holds the screen, and target holds the provider id String for
     * kind 2 or a ProviderHandler otherwise.
     */
    constructor(
        activity: BaseAuthActivity,
        owner: BaseAuthActivity,
        target: Any?,
        kind: Int
    ) : super(owner) {
        this.kind = kind
        this.payload = activity
        this.target = target
    }

    /**
     * Kind 1: handleResult later checks the provider id kept in payload.
     */
    constructor(
        activity: AuthMethodPickerActivity,
        providerId: String,
        registry: AuthProvider
    ) : super(activity) {
        this.kind = 1
        this.target = activity
        this.payload = providerId
    }

    override fun onSuccess(result: Any) {
        when (kind) {
            0 -> {
                val r = result as AuthResult
                (target as CredentialSaveActivity).finishWithResult(r.toIntent(), Activity.RESULT_OK)
            }
            1 -> {
                handleResult(result as AuthResult)
            }
            2 -> {
                val r = result as AuthResult
                val a = payload as SingleSignInActivity
                val providerId = target as String

                // Social providers only hide progress and then fall through to the handler,
                // whatever the outcome.
                if (AuthProvider.SOCIAL_PROVIDERS.contains(providerId)) {
                    a.hideProgress()
                } else if (r.isSuccessful()) {
                    // This line is reached only on success, so code is always RESULT_OK.
                    val code = if (r.isSuccessful()) Activity.RESULT_OK else Activity.RESULT_CANCELED
                    a.finishWithResult(r.toIntent(), code)
                    return
                }
                a.handler.handleResponse(r)
            }
            else -> {
                val r = result as AuthResult
                val handler = target as ProviderHandler
                val a = payload as WelcomeBackIdpPrompt
                a.hideProgress()

                // The screen finishes directly only for a non-social result with no credential and
                // nothing pending; otherwise the handler continues.
                if (AuthProvider.SOCIAL_PROVIDERS.contains(r.providerType())
                    || r.credential != null
                    || handler.pendingCredential != null
                ) {
                    handler.handleResult(r)
                } else {
                    a.finishWithResult(r.toIntent(), Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                // A failure still finishes with RESULT_OK, returning the stored result if one was
                // given and no data otherwise.
                val r = payload as AuthResult?
                val a = target as CredentialSaveActivity

                if (r != null) {
                    a.finishWithResult(r.toIntent(), Activity.RESULT_OK)
                } else {
                    a.finishWithResult(null, Activity.RESULT_OK)
                }
            }
            1 -> {
                // A ResultException cancels the picker with the result under the
                // extra_idp_response key; other errors are wrapped and handled like any failed
                // result.
                if (e is ResultException) {
                    val a = target as AuthMethodPickerActivity
                    a.finishWithResult(
                        Intent().putExtra("extra_idp_response", AuthResult.from(e)),
                        Activity.RESULT_CANCELED
                    )
                } else {
                    handleResult(AuthResult.from(e))
                }
            }
            2 -> {
                if (e is ResultException) {
                    val a = payload as SingleSignInActivity
                    a.finishWithResult(
                        Intent().putExtra("extra_idp_response", AuthResult.from(e)),
                        Activity.RESULT_CANCELED
                    )
                } else {
                    val a = payload as SingleSignInActivity
                    a.handler.handleResponse(AuthResult.from(e))
                }
            }
            else -> {
                val handler = target as ProviderHandler
                handler.handleResult(AuthResult.from(e))
            }
        }
    }

    /**
     * Failures and social-provider successes go to the screen's handler; only a successful
     * non-social result finishes the picker, with RESULT_OK.
     */
    fun handleResult(result: AuthResult) {
        val a = target as AuthMethodPickerActivity
        val providerId = payload as String

        val socialProvider = AuthProvider.SOCIAL_PROVIDERS.contains(providerId)

        // failure case
        if (!result.isSuccessful()) {
            val h = a.handler
            h.handleResponse(result)
            return
        }

        if (socialProvider) {
            val h = a.handler
            h.handleResponse(result)
            return
        }

        val code = if (result.isSuccessful()) Activity.RESULT_OK else Activity.RESULT_CANCELED
        a.finishWithResult(result.toIntent(), code)
    }
}
