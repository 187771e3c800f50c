// Stand-in for a media browser service's internals (not public), reached by app.anim.TaskRunnable
// (kind 6): the root extras handed out before the session token existed.
package media

class BrowserServiceImpl(@JvmField val frameworkService: Any) {
    @JvmField val rootExtrasList: Any = ArrayList<android.os.Bundle>()
}
