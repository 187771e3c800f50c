package playlistui

/** Told when a playlist saved with its videos (UserPlaylistsFragment.savePlaylistToFirebase) is stored. */
interface SaveTarget
