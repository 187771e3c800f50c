// Stand-in for FirebaseUI's provider button settings (firebase-ui-auth is not served), named by
// app.playlist.ClickHandler in the kind that FirebaseUI's own picker screen would construct.
package idp

class ProviderConfig(@JvmField val providerId: String)
