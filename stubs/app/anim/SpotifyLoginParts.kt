// Stand-in for the Spotify auth library's login request internals (not served), which the merged
// class app.auth.ui.AuthTabsBinder builds: the request, the PKCE verifier and the login session.
package app.anim

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

/** A login request; responseType 2 (code) carries a PKCE verifier. */
class AuthRequest(
    @JvmField val clientId: String?,
    @JvmField val type: Int,
    @JvmField val redirectUri: String?,
    @JvmField val state: String?,
    @JvmField val scopes: Array<String>?,
    @JvmField val showDialog: Boolean,
    @JvmField val extraData: HashMap<*, *>?,
    @JvmField val source: String?,
    @JvmField val verifier: PkceVerifier?
) : Parcelable {
    @JvmField val responseType: String = if (type == 2) "code" else "token"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(clientId)
        dest.writeInt(type)
        dest.writeString(redirectUri)
        dest.writeString(state)
        dest.writeStringArray(scopes)
        dest.writeInt(if (showDialog) 1 else 0)
        dest.writeString(source)
        dest.writeString(verifier?.verifier)
        dest.writeString(verifier?.challenge)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthRequest> {
            override fun createFromParcel(p: Parcel): AuthRequest {
                val request = arrayOf(p.readString(), p.readInt(), p.readString(), p.readString(), p.createStringArray(), p.readInt() == 1, p.readString())
                val verifier = p.readString()?.let { PkceVerifier(it, p.readString() ?: "") }
                @Suppress("UNCHECKED_CAST")
                return AuthRequest(request[0] as String?, request[1] as Int, request[2] as String?, request[3] as String?,
                    request[4] as Array<String>?, request[5] as Boolean, null, request[6] as String?, verifier)
            }

            override fun newArray(size: Int) = arrayOfNulls<AuthRequest>(size)
        }
    }
}

/** A PKCE code verifier and its S256 challenge. */
class PkceVerifier(@JvmField val verifier: String, @JvmField val challenge: String) {
    companion object {
        /** Throws NoSuchAlgorithmException where SHA-256 is missing. */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun generate(): PkceVerifier {
            val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            val verifier = Base64.encodeToString(bytes, flags)
            val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
            return PkceVerifier(verifier, Base64.encodeToString(digest, flags))
        }
    }
}

/** The login's session with the Spotify app; stop ends it. */
class AuthSession {
    @JvmField var active = true

    fun stop() {
        active = false
    }
}
