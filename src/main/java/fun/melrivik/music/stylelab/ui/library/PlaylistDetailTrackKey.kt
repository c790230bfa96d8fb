/*
 * Keys join the index and the track id, so a track that repeats still gets distinct keys.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.Track

internal object PlaylistDetailTrackKey : (Int, Track) -> Any {
    override fun invoke(i: Int, t: Track): Any = "$i-${t.id}"
}
