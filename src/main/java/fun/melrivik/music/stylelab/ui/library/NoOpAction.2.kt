package `fun`.melrivik.music.stylelab.ui.library

/**
 * Stateless shared handler for places that need a callback but should do nothing.
 */
private object NoOpAction: () -> Unit {
  override fun invoke() {}
}
