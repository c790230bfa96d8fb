/*
 * Holds one equalizer preset: an id, a display label and per-band gains.
 */
package `fun`.melrivik.music.stylelab

data class EqPreset(val id: String, val label: String, val gains: List<Int>)
