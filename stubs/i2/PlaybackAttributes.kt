// Stand-in for a media library's audio attributes (not served), kept by the audio-capabilities
// watcher that MultiplexReceiver (kind 4) reaches.
package i2

class PlaybackAttributes(val usage: Int, val contentType: Int)
