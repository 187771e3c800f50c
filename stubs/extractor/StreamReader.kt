// Stand-in for a media player's stream reader (a player library that is not served), whose caption
// outputs transport.CctTransportBackendAdapter feeds.
package extractor

import captions.CaptionOutput

class StreamReader(val outputs: List<CaptionOutput>)
