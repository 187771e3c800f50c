// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a requirement watcher's subscriber).
package requirements

import androidx.lifecycle.Observer
import outcomes.Outcome

class Subscriber(@JvmField val matcher: Matcher, @JvmField val observer: Observer<Outcome>) {
    interface Matcher {
        fun matches(value: Any?): Boolean
        fun code(): Int
    }
}
