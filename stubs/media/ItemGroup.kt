// Stand-in for the Firebase data-transport library's event group (not served), reached by
// transport.CctTransportBackendAdapter.
package media

/** A group of events, read by index. */
class ItemGroup(val items: List<Any?>) {
    val length: Int get() = items.size
}
