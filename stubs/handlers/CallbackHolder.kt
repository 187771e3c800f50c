// Stand-in for a library's callback holder: a target and the kind of callback it serves.
package handlers

class CallbackHolder(val target: Any?, val kind: Int)
