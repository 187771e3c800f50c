// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a pending credential request).
package credentials.calls

import credentials.Callback2

class PendingCall(@JvmField val callback: Callback2)
