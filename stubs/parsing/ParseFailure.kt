// Stand-in for the credential manager's parsing failure (androidx.credentials is not on the class
// path), named by the merged class app.util.AppUtils.
package parsing

class ParseFailure : Exception()
