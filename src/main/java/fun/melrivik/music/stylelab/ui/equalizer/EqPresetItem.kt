/*
 * Renders one equalizer preset as a rounded text chip that keeps no state of its own. Selection is
 * only a comparison of the preset id with activePresetId. A tap forwards the preset's gains and id
 * to PlayerController, so the highlight moves only when the caller passes in a new active id.
 */
package `fun`.melrivik.music.stylelab.ui.equalizer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.stylelab.EqPreset
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

/**
 * Preset chip: a tap sends the preset's gains under its id to PlayerController. The chip whose id
 * matches [activePresetId] is shown inverted.
 */
@Composable
fun EqPresetItem(preset: EqPreset, activePresetId: String) {
    // Plain string equality; no chip is highlighted when no preset id matches.
    val selected = preset.id == activePresetId
    // Clip comes before background and clickable, so the fill and the touch ripple both follow the
    // pill shape, and the padding comes last so it lies inside the tappable area. A 999 dp radius
    // is larger than the chip, which rounds both ends fully.
    Text(
        preset.label,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) textPrimary else hairlineDim)
            .border(1.dp, glassStroke, RoundedCornerShape(999.dp))
            .clickable { PlayerController.setEqualizerGains(preset.gains, preset.id) }
            .padding(horizontal = 16.dp, vertical = 9.dp),
        color = if (selected) accentBlack else textPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}
