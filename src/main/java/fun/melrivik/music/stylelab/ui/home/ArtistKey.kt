package `fun`.melrivik.music.stylelab.ui.home

import `fun`.melrivik.music.data.ArtistSummary

/**
 * Keys each artist by its id, so identity follows the artist, not its position.
 */
internal object ArtistKey : (ArtistSummary) -> Any {
    override fun invoke(artist: ArtistSummary): Any = artist.id
}
