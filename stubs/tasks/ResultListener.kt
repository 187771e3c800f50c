// Stand-in for the credentials library's result callback (not served): a result or a failure.
package tasks

interface ResultListener {
    fun onResult(value: Any?)
    fun onFailure(value: Any?)
}
