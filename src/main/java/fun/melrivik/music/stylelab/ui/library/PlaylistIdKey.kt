/*
 * Uses a playlist summary's id as its key.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.PlaylistSummary

internal object PlaylistIdKey : (PlaylistSummary) -> Any {
    override fun invoke(pl: PlaylistSummary): Any = pl.id
}
