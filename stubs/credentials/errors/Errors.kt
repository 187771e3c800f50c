// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (the credential manager's error results).
package credentials.errors

class ErrorResult(@JvmField val message: String?)

class DataResult(@JvmField val message: String?)

class ValueResult(@JvmField val value: Any?)
