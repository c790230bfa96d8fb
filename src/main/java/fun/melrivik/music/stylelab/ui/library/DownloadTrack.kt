/*
 * Suspends while DownloadManager downloads the given track.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.Track

suspend fun downloadTrack(track: Track) {
    DownloadManager.download(track)
}
