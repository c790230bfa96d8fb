/*
 * User record of id, name and pic strings, compared by value as a data class.
 */
package `fun`.melrivik.music.data

data class AuthUser(
    val userId: String,
    val name: String,
    val pic: String,
)
