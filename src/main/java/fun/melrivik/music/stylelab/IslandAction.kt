/*
 * Lists nine actions, each pairing a lowercase key with a Persian label; every key is its
 * constant's name in lowercase.
 */
package `fun`.melrivik.music.stylelab

enum class IslandAction(val key: String, val label: String) {
    LIKED("liked", "لایک‌شده‌ها"),
    PLAYLISTS("playlists", "پلی‌لیست‌ها"),
    HISTORY("history", "تاریخچه"),
    FEED("feed", "فید زنده"),
    OFFLINE("offline", "آفلاین"),
    EQUALIZER("equalizer", "اکولایزر"),
    PUBLIC("public", "عمومی"),
    QUEUE("queue", "صف پخش"),
    PROFILE("profile", "پروفایل من")
}
