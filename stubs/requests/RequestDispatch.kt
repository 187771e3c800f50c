// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media session's request dispatch).
package requests

object RequestDispatch {
    @JvmStatic
    fun submit(handler: Any?, request: Any?) {
    }
}
