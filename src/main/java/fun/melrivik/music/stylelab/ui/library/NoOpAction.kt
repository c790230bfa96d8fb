/*
 * A shared callback that does nothing, for slots that require an action.
 */
package `fun`.melrivik.music.stylelab.ui.library

val NoOpAction: () -> Unit = {}
