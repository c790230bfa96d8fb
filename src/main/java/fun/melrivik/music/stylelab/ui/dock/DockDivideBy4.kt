/*
 * Returns a height divided by four, truncated: 10 gives 2.
 */
package `fun`.melrivik.music.stylelab.ui.dock

private object DockDivideBy4 : (Int) -> Int {
    override fun invoke(h: Int): Int = h / 4
}
