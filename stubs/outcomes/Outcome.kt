// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a requirement check's outcome).
package outcomes

sealed class Outcome

class Found(@JvmField val code: Int) : Outcome()

object NotFound : Outcome()
