package `fun`.melrivik.music.stylelab.ui.library

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each invoke launches its own coroutine in scope, so every tap starts a separate create-and-add
 * attempt.
 */
internal class CreateAndAddToPlaylistAction(
    private val scope: CoroutineScope,
    private val track: Track,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val creating: MutableState<Boolean>,
    private val createTitle: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val playlists: MutableState<List<PlaylistSummary>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            creating.value = true
            // Surrounding whitespace is dropped from the title. A null result means no playlist
            // exists, so the create form stays open for a retry.
            val pl = MusicRepository.createPlaylist(createTitle.value.trim())
            if (pl == null) {
                creating.value = false
                Toast.makeText(context, "ساخت ناموفق — وارد شوید", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val ok = MusicRepository.addTrackToPlaylist(pl.id, track)
            // Both outcomes reset the spinner and hide the create form because the playlist now
            // exists.
            creating.value = false
            showCreate.value = false
            if (ok) {
                Toast.makeText(context, "ساخته و اضافه شد", Toast.LENGTH_SHORT).show()
                onDismiss()
            } else {
                // The playlist exists but the track was not added; reload the list instead of closing.
                Toast.makeText(context, "پلی\u200Cلیست ساخته شد", Toast.LENGTH_SHORT).show()
                refreshPlaylists(scope, playlists)
            }
        }
    }
}

/**
 * Reloads the playlists in scope, so a pending reload is cancelled if the sheet leaves
 * composition; the current list stays on screen until the new one arrives.
 */
internal fun refreshPlaylists(scope: CoroutineScope, playlists: MutableState<List<PlaylistSummary>>) {
    scope.launch { playlists.value = MusicRepository.playlists() }
}
