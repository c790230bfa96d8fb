/*
 * Draws a full-screen equalizer whose enabled flag, active preset id and band gains are read from
 * PlayerController's eqState flow. The spatial toggle is the only state the screen keeps for
 * itself. Edits go out through PlayerController setters, and the screen shows them only once
 * eqState emits a new value. Band columns come from MockData.eqBandFreqs, and each one holds a dB
 * label, a vertical drag slider limited to -12..12 dB and a frequency label. VerticalDbSlider
 * measures its own height so it can turn touch positions into dB.
 */
package `fun`.melrivik.music.stylelab.ui.equalizer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.stylelab.MockData
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

@Composable
fun EqualizerScreen(onClose: () -> Unit) {
    // Collecting the flow makes this composable recompose on every emitted equalizer state, so
    // gains here are never edited in place.
    val eqState by PlayerController.eqState.collectAsState()
    // Held only in remembered composition state and never passed to PlayerController, so it goes
    // back to false when the screen leaves composition.
    var spatial by remember { mutableStateOf(false) }

    val enabled = eqState.enabled
    val activePresetId = eqState.presetId
    val gains = eqState.gains

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep)
            .padding(horizontal = 20.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlassOrb(Icons.Filled.KeyboardArrowDown, onClose, size = 38.dp)
            Text("اکولایزر ۱۰ باند", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Matches the 38.dp orb so that SpaceBetween keeps the title centered between two
            // equal-width ends.
            Spacer(Modifier.width(38.dp))
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("فعال\u200cسازی اکولایزر", color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // The checked value comes from eqState rather than local state, so the switch moves
            // only after PlayerController publishes the new flag.
            Switch(
                enabled,
                { PlayerController.setEqualizerEnabled(it) },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = textPrimary,
                    checkedTrackColor = hairlineDim,
                    uncheckedThumbColor = textMuted,
                    uncheckedTrackColor = hairlineDim,
                ),
            )
        }
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("صدای فضایی (Spatial)", color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Switch(
                spatial,
                { spatial = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = textPrimary,
                    checkedTrackColor = hairlineDim,
                    uncheckedThumbColor = textMuted,
                    uncheckedTrackColor = hairlineDim,
                ),
            )
        }

        Spacer(Modifier.height(18.dp))
        Text("پریست\u200cها", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every preset item receives the same active preset id taken from eqState.
            items(MockData.eqPresets) { p ->
                EqPresetItem(p, activePresetId)
            }
        }

        Spacer(Modifier.height(28.dp))
        // weight(1f) gives the band row all the height left below the header sections, and
        // horizontalScroll lets the columns run past narrow screens instead of being squeezed.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Frequencies of 1000 or more are shown divided by 1000 with a k suffix, and lower
            // ones are shown as they are.
            MockData.eqBandFreqs.forEachIndexed { i, freq ->
                val freqLabel = if (freq >= 1000) "${freq / 1000}k" else "$freq"
                // Falls back to 0 dB when gains has fewer entries than there are band frequencies.
                val current = gains.getOrElse(i) { 0 }
                // On a change the callback copies the whole current gains list, replaces entry i
                // and sends the full list tagged "custom". Any manual drag therefore replaces the
                // active preset id.
                EqBandColumn(
                    freqLabel = freqLabel,
                    valueDb = current,
                    enabled = enabled,
                    onChange = { newVal ->
                        val newGains = gains.toMutableList().also { it[i] = newVal }
                        PlayerController.setEqualizerGains(newGains, "custom")
                    },
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun EqBandColumn(
    freqLabel: String,
    valueDb: Int,
    enabled: Boolean,
    onChange: (Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .width(42.dp)
            .fillMaxHeight(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only positive values get a plus sign. Negative values already carry a minus, and zero
        // reads "0dB".
        Text(
            text = (if (valueDb > 0) "+" else "") + "${valueDb}dB",
            color = if (enabled) textPrimary else textMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        // weight(1f) stretches the slider over the column height left between the two labels.
        VerticalDbSlider(
            value = valueDb,
            enabled = enabled,
            onChange = onChange,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.height(8.dp))
        Text(freqLabel, color = textMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun VerticalDbSlider(
    value: Int,
    enabled: Boolean,
    onChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts at 1 and is kept at 1 or more so that the drag math never divides by zero before or
    // after layout.
    var trackHeightPx by remember { mutableFloatStateOf(1f) }
    // The detector outlives recompositions, so it reads the latest onChange and its gains.
    val currentOnChange by rememberUpdatedState(onChange)
    // These bounds limit both the drawn fill and every value sent to onChange. For example, value
    // 6 gives (6+12)/24 = 0.75 of the track filled.
    val min = -12
    val max = 12
    // Maps the -12..12 dB range onto the filled part of the track
    val fraction = ((value - min).toFloat() / (max - min).toFloat()).coerceIn(0f, 1f)

    Box(
        modifier = modifier
            .width(26.dp)
            .onGloballyPositioned { trackHeightPx = it.size.height.toFloat().coerceAtLeast(1f) }
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                detectVerticalDragGestures { change, dragAmount ->
                    change.consume()
                    // Turns the finger's y position into dB, with the top giving 12 and the bottom
                    // giving -12. For example, y = 60 on a 240px track gives (1 - 0.25) * 24 - 12
                    // = 6.
                    val current = ((1f - (change.position.y / trackHeightPx)) * (max - min) + min)
                        .coerceIn(min.toFloat(), max.toFloat())
                    // Downward drags have a positive dragAmount and so lower the value. 10px on a
                    // 240px track is 1 dB. toInt truncates toward zero, so 4.9 becomes 4 and -4.9
                    // becomes -4.
                    val next = (current - (dragAmount / trackHeightPx) * (max - min)).toInt()
                    // Clamped again because subtracting the drag delta can push the value outside
                    // -12..12.
                    currentOnChange(next.coerceIn(min, max))
                }
            }
            .clip(RoundedCornerShape(999.dp))
            .background(hairlineDim)
            .border(1.dp, glassStroke, RoundedCornerShape(999.dp)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // contentAlignment BottomCenter anchors this fill to the bottom, and fraction sets how far
        // up the track it reaches.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction)
                .clip(RoundedCornerShape(999.dp))
                .background(if (enabled) textPrimary else textMuted),
        )
    }
}
