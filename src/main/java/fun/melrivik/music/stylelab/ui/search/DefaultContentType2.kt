package `fun`.melrivik.music.stylelab.ui.search

import kotlin.jvm.internal.Lambda

/**
 * Gives null as the content type for every track, whatever its value.
 */
object DefaultContentType2 : Lambda<Nothing?>(1), kotlin.jvm.functions.Function1<Any?, Nothing?> { override fun invoke(it: Any?) = null }
