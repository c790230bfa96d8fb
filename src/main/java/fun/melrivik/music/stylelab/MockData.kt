/*
 * Supplies fixed sample equalizer data: ascending band frequencies and presets whose gain lists
 * match that band count.
 */
package `fun`.melrivik.music.stylelab

object MockData {
    /**
     * Ten bands, ascending.
     */
    val eqBandFreqs = listOf(32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
    /**
     * Each of the six presets holds ten gains, one per band; flat is all zero.
     */
    val eqPresets = listOf(
        EqPreset("flat", "طبیعی", listOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)),
        EqPreset("bass", "بیس قوی", listOf(6, 5, 4, 2, 0, 0, 0, 0, 1, 2)),
        EqPreset("vocal", "صدای خواننده", listOf(-2, -1, 0, 2, 4, 4, 3, 1, 0, -1)),
        EqPreset("pop", "پاپ", listOf(-1, 1, 3, 4, 2, -1, 1, 2, 3, 2)),
        EqPreset("rock", "راک", listOf(5, 4, 2, 0, -1, 0, 2, 3, 4, 4)),
        EqPreset("electronic", "الکترونیک", listOf(5, 5, 2, 0, -2, 2, 1, 2, 4, 5))
    )
}
