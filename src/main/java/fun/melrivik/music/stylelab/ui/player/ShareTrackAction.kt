package `fun`.melrivik.music.stylelab.ui.player

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import `fun`.melrivik.music.data.Track
import java.net.URLEncoder

@Suppress("FunctionName")
internal class ShareTrackAction(
    private val track: Track,
    private val context: Context,
    private val moreOpen: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        moreOpen.value = false
        val trackUrl = "https://player.example/?title=${
            URLEncoder.encode(
                track.title,
                "UTF-8",
            )
        }&artist=${URLEncoder.encode(track.artist, "UTF-8")}"
        // The shared text is "title — artist" on one line, with the link on the next.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                "${track.title} — ${track.artist}\n$trackUrl",
            )
        }
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری"))
    }
}
