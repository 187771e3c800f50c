// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (the credential manager's callback holder).
package credentials.callbacks

import credentials.Callback2

interface Dispatcher {
    fun callback(): Callback2
}
