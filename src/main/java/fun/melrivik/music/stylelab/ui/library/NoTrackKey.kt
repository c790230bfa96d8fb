/*
 * A key function that ignores its String argument and always returns null.
 */
package `fun`.melrivik.music.stylelab.ui.library

val NoTrackKey: (String) -> String? = { null }
