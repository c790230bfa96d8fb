/*
 * Builds a click handler that runs the suspend createPlaylistAndOpen in the given coroutine scope,
 * passing along the shared dialog, title and list states it updates.
 */
package `fun`.melrivik.music.stylelab.ui.library

import android.content.Context

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.PlaylistSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun createPlaylistAction(scope: CoroutineScope, onPlaylistClick: (PlaylistSummary, Boolean) -> Unit, context: Context, creating: MutableState<Boolean>, createTitle: MutableState<String>, showCreate: MutableState<Boolean>, playlists: MutableState<List<PlaylistSummary>>): () -> Unit {
    // Each invocation launches its own coroutine, which is cancelled along with the scope.
    return { scope.launch { createPlaylistAndOpen(onPlaylistClick, context, creating, createTitle, showCreate, playlists) } }
}
