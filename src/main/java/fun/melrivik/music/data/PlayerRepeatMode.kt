/*
 * Repeat modes that PlayerController cycles in the order OFF, ALL, ONE.
 */
package `fun`.melrivik.music.data

enum class PlayerRepeatMode { OFF, ALL, ONE }
