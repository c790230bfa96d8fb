/*
 * Download status of a track; DownloadManager sets DOWNLOADING, then DONE or FAILED.
 */
package `fun`.melrivik.music.data

enum class DownloadState { NONE, DOWNLOADING, DONE, FAILED }
