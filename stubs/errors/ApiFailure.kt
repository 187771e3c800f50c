// Stand-in for the credentials library's failure type (not served).
package errors

open class ApiFailure(message: String?, val type: String?) : Exception(message)
