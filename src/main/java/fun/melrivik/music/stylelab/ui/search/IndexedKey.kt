/*
 * Turns a per-item key function into a lookup by position in a fixed list.
 */
package `fun`.melrivik.music.stylelab.ui.search

internal class IndexedKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
