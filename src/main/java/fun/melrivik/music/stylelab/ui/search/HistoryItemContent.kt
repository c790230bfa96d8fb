package `fun`.melrivik.music.stylelab.ui.search

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Draws one history entry; index must lie within items.
 */
class HistoryItemContent(private val items: List<String>, private val queryDelegate: MutableState<String>, private val context: Context, private val historyDelegate: MutableState<List<String>>) : Lambda<Unit>(4), kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, Unit> { override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
// Change bits for the item scope and the index
var dirty = changed
// Bits the caller already supplied are kept; otherwise a changed scope adds 4, an unchanged one 2.
if ((changed and 0xe) == 0) { dirty = dirty or if (composer.changed(itemScope)) 4 else 2 }
// Same for index: changed adds 32, unchanged adds 16.
if ((changed and 0x70) == 0) { dirty = dirty or if (composer.changed(index)) 32 else 16 }
if ((dirty and 731) != 146 || !composer.skipping) {
if (isTraceInProgress()) { traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)") }
val item = items[index]
val itemChanged = dirty and 0xe
val historyItem = item
sourceInformationMarkerStart(composer, -1649298334, "C*233@9841L16,231@9749L230:SearchScreen.kt#b13pnw")
// Must stay balanced with endReplaceableGroup before HistoryRow is emitted.
composer.startReplaceableGroup(-1649298242)
sourceInformation(composer, "CC(remember):SearchScreen.kt#9igjgp")
// Remembered click action, recreated when the history entry changes
val invalid = (itemChanged and 0x70 xor 0x30) > 32 && composer.changed(historyItem) || (itemChanged and 0x30) == 32
val cached = composer.rememberedValue()
val value: Any?
if (!invalid && cached !== Composer.Empty) {
value = cached
} else {
value = SetQueryAction(historyItem, queryDelegate)
composer.updateRememberedValue(value)
}
@Suppress("UNCHECKED_CAST")
val onClick = value as () -> Unit
composer.endReplaceableGroup()
// The remove action is built anew on every run, unlike the remembered click action.
HistoryRow(historyItem, onClick, RemoveHistoryAction(context, historyItem, historyDelegate), composer, itemChanged shr 3 and 14)
sourceInformationMarkerEnd(composer)
if (isTraceInProgress()) { traceEventEnd() }
} else { composer.skipToGroupEnd() }
}}
