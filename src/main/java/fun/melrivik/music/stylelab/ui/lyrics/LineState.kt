package `fun`.melrivik.music.stylelab.ui.lyrics

/**
 * State of a lyrics line relative to the active line.
 */
internal enum class LineState { PASSED, ACTIVE, UPCOMING }
