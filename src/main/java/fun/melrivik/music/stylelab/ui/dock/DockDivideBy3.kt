/*
 * Returns a height divided by three, truncated: 100 gives 33.
 */
package `fun`.melrivik.music.stylelab.ui.dock

private object DockDivideBy3 : (Int) -> Int {
    override fun invoke(height: Int): Int = height / 3
}
