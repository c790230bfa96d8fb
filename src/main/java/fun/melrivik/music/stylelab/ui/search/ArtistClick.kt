/*
 * Wraps one artist with a click callback, so invoking it reports that artist.
 */
package `fun`.melrivik.music.stylelab.ui.search

import `fun`.melrivik.music.data.ArtistSummary

internal class ArtistClick(
    private val onArtistClick: (ArtistSummary) -> Unit,
    private val artist: ArtistSummary
) : () -> Unit {
    override fun invoke() {
        onArtistClick(artist)
    }
}
