// Stand-in for the credential manager's DOM error kinds (androidx.credentials is not on the class
// path), named by the merged class app.util.AppUtils: one of the 29 web DOM errors by code.
package domerrors

class DomError(@JvmField val code: Int)
