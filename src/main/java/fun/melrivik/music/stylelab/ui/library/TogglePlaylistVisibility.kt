/*
 * Flips a playlist between public and private through the repository, holding the shared busy
 * state true during the call. On success it stores a copy with the flipped flag and shows a short
 * toast.
 */
package `fun`.melrivik.music.stylelab.ui.library

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlaylistSummary

import kotlinx.coroutines.CoroutineScope

private class TogglePlaylistVisibility(
        private val pl: PlaylistSummary,
        private val context: Context,
        private val busy: MutableState<Boolean>,
        private val playlist: MutableState<PlaylistSummary?>
) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {

    busy.value = true
    // Sends the negated flag, so a public playlist is sent false.
    val updated = MusicRepository.setPlaylistPublic(pl.id, !pl.isPublic)
    busy.value = false
    // A null result leaves the stored playlist unchanged and shows no toast, though busy is
    // already reset.
    if (updated != null) {
      playlist.value = pl.copy(isPublic = !pl.isPublic)
      Toast.makeText(
              context,
              if (!pl.isPublic) "پلی‌لیست عمومی شد" else "پلی‌لیست خصوصی شد",
              Toast.LENGTH_SHORT
                 )
              .show()
    }
  }
}
