/*
 * Equalizer settings: an on flag, ten band gains starting at zero, and a preset id.
 */
package `fun`.melrivik.music.data

data class EqualizerUiState(
    val enabled: Boolean = true,
    val gains: List<Int> = List(10) { 0 },
    val presetId: String = "flat"
)
