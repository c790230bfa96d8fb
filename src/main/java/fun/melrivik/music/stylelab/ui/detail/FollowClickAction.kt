/*
 * Handles a follow click as a function object: it marks the action busy, then in a coroutine
 * toggles the follow through the repository, stores the result and clears busy.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.runtime.MutableState
import `fun`.melrivik.music.data.ArtistDetail
import `fun`.melrivik.music.data.MusicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FollowClickAction(
    private val scope: CoroutineScope,
    private val followBusy: MutableState<Boolean>,
    private val detail: ArtistDetail,
    private val following: MutableState<Boolean>,
) : () -> Unit
{
    override fun invoke()
    {
        followBusy.value = true
        scope.launch {
            // The repository's returned value, not a local negation, becomes the new following
            // state.
            following.value = MusicRepository.toggleFollow(detail.name, detail.avatarUrl)
            followBusy.value = false
        }
    }
}
