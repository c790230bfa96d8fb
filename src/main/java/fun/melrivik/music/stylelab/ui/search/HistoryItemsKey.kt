package `fun`.melrivik.music.stylelab.ui.search

import kotlin.jvm.internal.Lambda

/**
 * Key for the item at index; an index outside items throws IndexOutOfBoundsException.
 */
class HistoryItemsKey(private val key: kotlin.jvm.functions.Function1<Any?, Any>, private val items: List<Any?>) : Lambda<Any>(1), kotlin.jvm.functions.Function1<Int, Any> { override fun invoke(index: Int) = key(items[index]) }
