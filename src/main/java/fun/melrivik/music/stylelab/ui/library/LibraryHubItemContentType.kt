/*
 * Returns the content type computed for the list item at a given index.
 */
package `fun`.melrivik.music.stylelab.ui.library

private class LibraryHubItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
