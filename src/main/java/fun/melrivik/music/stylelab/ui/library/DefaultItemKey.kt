/*
 * A key function that returns null for every item.
 */
package `fun`.melrivik.music.stylelab.ui.library

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
