// Stand-in for Google Sign-In's internal helper (not public API), named by the merged class
// app.util.AppUtils: its logger.
package signinhelpers

import logs.TaggedLogger

object SignInHelper {
    @JvmField
    val LOGGER = TaggedLogger("GoogleSignInCommon")
}
