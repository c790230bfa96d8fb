/*
 * Pairs a track and its key with a download state; progress defaults to 0f when omitted.
 */
package `fun`.melrivik.music.data

data class DownloadEntry(
    val trackKey: String,
    val track: Track,
    val state: DownloadState,
    val progress: Float = 0f,
)
