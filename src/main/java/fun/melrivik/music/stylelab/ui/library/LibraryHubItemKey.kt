/*
 * Turns a list index into the key computed for the item at that index.
 */
package `fun`.melrivik.music.stylelab.ui.library

internal class LibraryHubItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
