// Stand-in for the Firebase app object (Firebase core is not served): it holds the context.
package appcore

class AppInstance(val context: Any?) {
    fun ensureAlive() {}
}
