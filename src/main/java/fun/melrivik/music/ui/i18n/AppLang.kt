/*
 * The two supported languages; FA is the default wherever the choice is read.
 */
package `fun`.melrivik.music.ui.i18n

enum class AppLang { FA, EN }
