// Stand-in for a gRPC subchannel's address index (not served), reached by app.anim.TaskRunnable.
package addressing

/** Where in the address groups the subchannel is. */
class AddressIndex(@JvmField var groups: List<*>) {
    @JvmField var groupIndex = 0
    @JvmField var addressInGroup = 0

    fun reset() {
        groupIndex = 0
        addressInGroup = 0
    }
}
