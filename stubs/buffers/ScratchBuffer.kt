// Stand-in for a media player's caption scratch buffer (a player library that is not served),
// reached by transport.CctTransportBackendAdapter.
package buffers

class ScratchBuffer(val data: ByteArray)
