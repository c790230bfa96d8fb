package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class OpenPlaylistsMenuAction(
    private val onOpenPlaylists: () -> Unit,
    private val moreOpen: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Close the more menu first so it isn't left showing over the playlists.
        moreOpen.value = false
        onOpenPlaylists()
    }
}
