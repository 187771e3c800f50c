// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a transport's event priority).
package priority

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
