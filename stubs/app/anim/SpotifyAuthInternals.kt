// Stand-in for the Spotify auth library's PKCE token-exchange internals (not served), reached by
// the merged class app.anim.TaskRunnable (kinds 0 and 1) and app.auth.ui.AuthTabsBinder: the
// exchange's result and callback, and the response handed back to the login screen.
package app.anim

import android.os.Parcel
import android.os.Parcelable

/** The login's answer: type 2 carries tokens, type 3 an error. */
class AuthResponse(
    @JvmField val type: Int,
    @JvmField val accessToken: String?,
    @JvmField val refreshToken: String?,
    @JvmField val expiresIn: Int,
    @JvmField val error: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(accessToken)
        dest.writeString(refreshToken)
        dest.writeInt(expiresIn)
        dest.writeString(error)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthResponse> {
            override fun createFromParcel(source: Parcel) = AuthResponse(
                source.readInt(), source.readString(), source.readString(), source.readInt(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<AuthResponse>(size)
        }
    }
}

class ResponseBuilder {
    @JvmField var type = 0
    @JvmField var accessToken: String? = null
    @JvmField var refreshToken: String? = null
    @JvmField var expiresIn = 0
    @JvmField var error: String? = null

    fun build() = AuthResponse(type, accessToken, refreshToken, expiresIn, error)
}

class TokenExchangeResult(
    @JvmField val success: Boolean,
    @JvmField val accessToken: String?,
    @JvmField val refreshToken: String?,
    @JvmField val expiresIn: Int,
    @JvmField val error: String?,
    @JvmField val errorDescription: String?
)

/** The exchange's caller: the login screen and the response being built for it. */
class TokenExchangeCallback(@JvmField val activity: Any, @JvmField val responseBuilder: Any)
