/*
 * Key function that returns null for every item passed in.
 */
package `fun`.melrivik.music.stylelab.ui.search

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
