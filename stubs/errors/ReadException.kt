// Stand-in for a JSON library's read failure with a reason code (support.Helpers).
package errors

class ReadException(val code: Int, message: String, cause: Throwable?) : RuntimeException(message, cause)
