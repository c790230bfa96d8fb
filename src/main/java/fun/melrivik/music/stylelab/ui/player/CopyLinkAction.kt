package `fun`.melrivik.music.stylelab.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import `fun`.melrivik.music.data.Track
import java.net.URLEncoder

@Suppress("FunctionName")
internal class CopyLinkAction(
    private val track: Track,
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val moreOpen: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        moreOpen.value = false
        // Title and artist are URL-encoded as UTF-8, so spaces, '&' and non-Latin text can't break
        // the query string.
        val trackUrl = "https://player.example/?title=${
            URLEncoder.encode(
                track.title,
                "UTF-8",
            )
        }&artist=${URLEncoder.encode(track.artist, "UTF-8")}"
        clipboard.setText(AnnotatedString(trackUrl))
        // A short toast confirms the copy.
        Toast.makeText(context, "لینک کپی شد", Toast.LENGTH_SHORT).show()
    }
}
