/*
 * Three theme choices; SYSTEM follows the device's night-mode setting.
 */
package `fun`.melrivik.music.stylelab.ui.theme

enum class AppThemeMode { DARK, LIGHT, SYSTEM }
