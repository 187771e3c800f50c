// Stand-in for a media player's caption delivery listener (a player library that is not served),
// implemented by transport.CctTransportBackendAdapter.
package delivery

import buffers.ScratchBuffer

interface DeliveryListener {
    fun notifyDelivery(time: Long, buffer: ScratchBuffer)
}
