package listeners

/** The followed-artists tab's listener: kind 7 of the merged listener DiscoverDispatcher. */
typealias ArtistsValueEventListener = discover.ui.DiscoverDispatcher
