package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import `fun`.melrivik.music.data.Track
import kotlin.jvm.internal.Lambda

/**
 * Draws one track row; index must lie within items.
 */
class TrackItemContent(private val items: List<Track>, private val onTrackClick: kotlin.jvm.functions.Function2<TrackMatchEvidence?, ScoredSearchResult, Unit>, private val resultDelegate: MutableState<List<ScoredSearchResult>>) : Lambda<Unit>(4), kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, Unit> { override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
// Change bits for the item scope and the index
var dirty = changed
// Bits the caller already supplied are kept; otherwise a changed scope adds 4, an unchanged one 2.
if ((changed and 0xe) == 0) { dirty = dirty or if (composer.changed(itemScope)) 4 else 2 }
// For index: changed adds 32, unchanged adds 16.
if ((changed and 0x70) == 0) { dirty = dirty or if (composer.changed(index)) 32 else 16 }
if ((dirty and 731) != 146 || !composer.skipping) {
if (isTraceInProgress()) { traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)") }
val item = items[index]
val itemChanged = dirty and 0xe
val track = item
sourceInformationMarkerStart(composer, -1649295605, "C*295@12512L38,295@12478L73:SearchScreen.kt#b13pnw")
// Balanced by endReplaceableGroup before TrackRow is emitted.
composer.startReplaceableGroup(-1649295571)
sourceInformation(composer, "CC(remember):SearchScreen.kt#9igjgp")
// Remembered click action, recreated when the track or the click handler changes
val changedInstance = composer.changedInstance(onTrackClick)
val invalid = ((itemChanged and 0x70 xor 0x30) > 32 && composer.changed(track) || (itemChanged and 0x30) == 32) or changedInstance
val cached = composer.rememberedValue()
val value: Any?
if (!invalid && cached !== Composer.Empty) {
value = cached
} else {
value = TrackClickAction(onTrackClick, track, resultDelegate)
composer.updateRememberedValue(value)
}
@Suppress("UNCHECKED_CAST")
val onClick = value as () -> Unit
composer.endReplaceableGroup()
TrackRow(track, onClick, composer, itemChanged shr 3 and 14)
sourceInformationMarkerEnd(composer)
if (isTraceInProgress()) { traceEventEnd() }
} else { composer.skipToGroupEnd() }
}}
