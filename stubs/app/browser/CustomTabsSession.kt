// Stand-in for androidx.browser's Custom Tabs session (androidx.browser is not on the class path),
// which the merged class app.auth.ui.AuthTabsBinder's Custom Tabs request names.
package app.browser

class CustomTabsSession(@JvmField val kind: Int)
