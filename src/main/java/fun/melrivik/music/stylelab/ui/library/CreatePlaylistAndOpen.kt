/*
 * Creates a playlist from the trimmed dialog title, then on success closes the dialog, reloads the
 * playlist list and opens the new playlist.
 */
package `fun`.melrivik.music.stylelab.ui.library

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlaylistSummary

suspend fun createPlaylistAndOpen(onPlaylistClick: (PlaylistSummary, Boolean) -> Unit, context: Context, creating: MutableState<Boolean>, createTitle: MutableState<String>, showCreate: MutableState<Boolean>, playlists: MutableState<List<PlaylistSummary>>) {
    // creating stays true while the repository call suspends, so the UI can show progress.
    creating.value = true
    val summary = MusicRepository.createPlaylist(createTitle.value.trim())
    creating.value = false
    // A null summary means creation failed, so the dialog stays open and the title is kept.
    if (summary == null) Toast.makeText(context, "ساخت ناموفق", Toast.LENGTH_SHORT).show()
    else {
        showCreate.value = false
        playlists.value = MusicRepository.playlists()
        onPlaylistClick(summary, true)
    }
}
