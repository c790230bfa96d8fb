/*
 * Looks up items[index] and returns its key; out-of-range indexes throw.
 */
package `fun`.melrivik.music.stylelab.ui.search

class ItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
