package `fun`.melrivik.music.stylelab.ui.search

import kotlin.jvm.internal.Lambda

/**
 * Content type of the item at index; an out-of-range index throws.
 */
class HistoryItemsContentType(private val contentType: kotlin.jvm.functions.Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> { override fun invoke(index: Int) = contentType(items[index]) }
