package `fun`.melrivik.music.data

data class Track(
    val id: String,
    val title: String,
    val artist: String,
    val album: String = "",
    val coverUrl: String = "",
    val durationSec: Int = 0,
    val liked: Boolean = false
) {
    /**
     * Picked from title plus artist, so equal names always get the same colour.
     */
    val fallbackColorArgb: Long
        get() = fallbackPalette[kotlin.math.abs((title + artist).hashCode()) % fallbackPalette.size]
}
