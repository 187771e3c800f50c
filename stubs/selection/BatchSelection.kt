// Stand-in for the Firebase data-transport library's batch builder pieces (not served), reached by
// transport.CctTransportBackendAdapter.
package selection

import collect.FrozenList
import media.ItemGroup

class BatchSettings(val maxSize: Int)

class BatchEntry(val first: Int, val events: ItemGroup, val index: Int, val settings: BatchSettings, val priority: Int)

interface BatchFactory {
    fun buildBatch(first: Int, events: ItemGroup, priorities: IntArray): FrozenList
}
