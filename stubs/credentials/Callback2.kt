// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (the credential manager's callback and results, not served).
package credentials

interface Callback2 {
    fun onResult(result: Any?)
    fun onError(error: Any)
}

class Result(@JvmField val data: Any?)

class ResultEvent(@JvmField val data: Any?)
