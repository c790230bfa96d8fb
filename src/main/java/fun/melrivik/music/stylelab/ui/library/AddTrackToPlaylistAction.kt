/*
 * Adds a track to one playlist when invoked as a no-argument callback. It launches a coroutine in
 * the given scope, marks the playlist busy, and awaits the repository result. It then shows a
 * success or failure toast.
 */
package `fun`.melrivik.music.stylelab.ui.library

import android.widget.Toast

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track

import kotlinx.coroutines.launch

internal class AddTrackToPlaylistAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pl: PlaylistSummary,
    private val track: Track,
    private val context: android.content.Context,
    private val onDismiss: () -> Unit,
    private val busyId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busyId.value = pl.id
            val ok = MusicRepository.addTrackToPlaylist(pl.id, track)
            // Cleared whether or not the add succeeded; onDismiss runs only when it did.
            busyId.value = null
            if (ok) {
                Toast.makeText(context, "به «${pl.title}» اضافه شد", Toast.LENGTH_SHORT).show()
                onDismiss()
            } else {
                Toast.makeText(context, "افزودن ناموفق", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
