// Stand-in for a library's holder of a function value (internals that are not served).
package bridge

class FunctionHolder(@JvmField val function: Any?)
