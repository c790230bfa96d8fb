/*
 * A content-type function that ignores its argument and always returns null.
 */
package `fun`.melrivik.music.stylelab.ui.library

internal val NullContentType: (Any?) -> Nothing? = { null }
