/*
 * Opens the rename prompt, filling the text state with the playlist's current title before making
 * the prompt visible.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.PlaylistSummary

private class RenameAction(
  private val pl: PlaylistSummary, private val renameText: MutableState<String>, private val showRename: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    renameText.value = pl.title
    showRename.value = true
  }
}
