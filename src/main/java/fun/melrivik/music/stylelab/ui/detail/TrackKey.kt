/*
 * Builds item keys from position and track id, so index 2 with id 57 gives "2-57".
 */
package `fun`.melrivik.music.stylelab.ui.detail

import `fun`.melrivik.music.data.Track

internal val TrackKey: (Int, Track) -> Any = { index, track ->
    "$index-${track.id}"
}
