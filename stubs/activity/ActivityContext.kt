// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (an activity-result dispatcher's context): just the members called.
package activity

import java.util.concurrent.Executor

class ActivityContext(@JvmField val executor: Executor)
