// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (a media player's track group and format).
package media

class Format(@JvmField val width: Int, @JvmField val height: Int)

class TrackGroup(@JvmField val formats: Array<Format>) {
    @JvmField val length = formats.size
}
