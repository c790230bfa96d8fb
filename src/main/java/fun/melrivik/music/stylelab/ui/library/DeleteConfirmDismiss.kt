/*
 * Dismisses the delete confirmation by writing false into its shared visibility state when
 * invoked.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

private class DeleteConfirmDismiss(
  private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    showDeleteConfirm.value = false
  }
}
