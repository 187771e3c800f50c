/*
 * ArtistVideosPresenter calls setFollowing from its database listener on every change to the
 * followed-artist node.
 */
package artistvideos

/** Told whether the signed-in user follows the shown artist, each time that changes. */
interface ArtistVideosView {
    fun setFollowing(isFollowing: Boolean)
}
