/*
 * Holds the interface labels for one language as a single immutable value, so screens read text
 * from its fields instead of literals. The language of artistStats is decided only by whether home
 * equals "Home".
 */
package `fun`.melrivik.music.ui.i18n

/**
 * Because this is a data class, copy can make a variant, but changing home away from "Home" also
 * switches artistStats to the Persian wording.
 */
data class Strings(
    val home: String,
    val search: String,
    val library: String,
    val profile: String,
    val searchHint: String,
    val weeklyChart: String,
    val forYou: String,
    val followedArtists: String,
    val fromFollowed: String,
    val followHint: String,
    val follow: String,
    val unfollow: String,
    val albums: String,
    val popularTracks: String,
    val artistNotFound: String,
    val albumNotFound: String,
    val settings: String,
    val language: String,
    val theme: String,
    val dark: String,
    val light: String,
    val system: String,
    val persian: String,
    val english: String,
    val loginGuest: String,
    val loginGoogleTelegram: String,
    val logout: String,
    val loginPrompt: String,
    val nowPlaying: String,
) {
    /** "<n> songs · <n> albums", in English when [home] is "Home", otherwise in Persian. */
    fun artistStats(tracks: Int, albums: Int): String =
        if (home == "Home") "$tracks songs · $albums albums" else "$tracks آهنگ · $albums آلبوم"
}
