/*
 * A click handler, called with no arguments, that closes the more-sheet and then, in the given
 * coroutine scope, stores the track offline unless it is already stored. Short toasts report the
 * progress and the outcome.
 */
package `fun`.melrivik.music.stylelab.ui.player

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.Track

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Download track to offline storage; closes the more-sheet, notifies via toast. */
class DownloadTrackClick(
    private val scope: CoroutineScope,
    private val moreOpen: MutableState<Boolean>,
    private val track: Track,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The sheet closes at once, before the coroutine starts, so it is hidden whatever the
        // download does.
        moreOpen.value = false
        scope.launch {
            if (!DownloadManager.isDownloaded(track)) {
                Toast.makeText(context, "در حال ذخیره آفلاین…", Toast.LENGTH_SHORT).show()
                DownloadManager.download(track)
                // Success is judged by checking storage again after download returns, not by any
                // value download gives back.
                Toast.makeText(
                    context,
                    if (DownloadManager.isDownloaded(track)) "ذخیره شد"
                    else "ذخیره ناموفق",
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                Toast.makeText(context, "قبلاً ذخیره شده", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
