/*
 * Binds one action to a handler so calling it with no arguments forwards that action.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.stylelab.IslandAction

internal class LibraryHubAction(
    private val onSelect: (IslandAction) -> Unit,
    private val action: IslandAction,
) : () -> Unit {
    override fun invoke() = onSelect(action)
}
