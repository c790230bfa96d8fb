/*
 * Draws a compact pill-shaped button on a frosted-glass surface, holding a round avatar and a
 * short label, and the whole pill is one tap target. Which avatar and which label appear depends
 * on login state, and the label is also cut to a fixed length. A tap first plays haptic feedback
 * and then calls onProfileClick.
 */
package `fun`.melrivik.music.stylelab.ui.island

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.stylelab.ui.glass.FrostedGlassBox
import `fun`.melrivik.music.stylelab.ui.icons.IpotIcons
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings
import androidx.compose.ui.unit.dp

/**
 * Pill-shaped top island:
 *   - A circular profile avatar (image or icon)
 *   - A truncated username label
 *
 * Tapping the pill navigates to Profile.
 */
@Composable
fun IpotIsland(
    isPlaying: Boolean,
    isLoggedIn: Boolean,
    userName: String = "",
    userPic: String = "",
    selectedTab: DockTab = DockTab.HOME,
    onProfileClick: () -> Unit,
    onSelectTab: (DockTab) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val s = LocalStrings.current
    val haptics = LocalHapticFeedback.current
    // A 999.dp corner radius is far more than half the 40.dp height, so both ends become full
    // semicircles.
    val pillShape = RoundedCornerShape(999.dp)

    // Logged in with a name gives its first 14 characters, so a 20-character name shows 14. Logged
    // in with a blank name gives "IPOT". Logged out gives the first 8 characters of the localized
    // profile string.
    val shown = when {
        isLoggedIn && userName.isNotBlank() -> userName.take(14)
        isLoggedIn -> "IPOT"
        else -> s.profile.take(8)
    }

    // The click handling sits on the outer modifier, so the whole pill is the tap target. The
    // remembered interaction source keeps the ripple state across recompositions.
    FrostedGlassBox(
        modifier = modifier
            .wrapContentSize()
            .height(40.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true, color = textPrimary),
                onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onProfileClick()
                },
            ),
        shape = pillShape,
        elevation = 12.dp,
        blurRadius = 14f,
    ) {
        // The row fills the 40.dp height so that the avatar and label centre vertically, with a
        // 6.dp gap between them.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Profile avatar / icon
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(hairlineDim),
                contentAlignment = Alignment.Center,
            ) {
                // A picture URL counts only while logged in, so a leftover URL after logout still
                // shows the icon. A blank URL also falls back to the icon.
                if (isLoggedIn && userPic.isNotBlank()) {
                    AsyncImage(
                        model = userPic,
                        contentDescription = userName,
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape),
                    )
                } else {
                    // The icon has a null content description because the label beside it already
                    // gives the text.
                    Icon(
                        imageVector = IpotIcons.profile,
                        contentDescription = null,
                        tint = textPrimary,
                        modifier = Modifier.size(15.dp),
                    )
                }
            }
            // Even after the character cut, a wide name can overflow at 11.sp. maxLines = 1 with
            // an ellipsis keeps it on a single line, and the end padding balances the avatar side
            // inside the pill.
            Text(
                text = shown,
                color = textPrimary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = vazirmatnFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(end = 6.dp),
            )
        }
    }
}
