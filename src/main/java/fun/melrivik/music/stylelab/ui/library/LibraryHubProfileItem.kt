/*
 * Draws the profile row for a lazy library list as a rounded, bordered card, and a tap anywhere on
 * the card passes the profile action to the caller's handler. The avatar slot shows the user's
 * remote picture only when the user is logged in and the picture is not blank; otherwise it shows
 * a placeholder person icon. The label beside the avatar uses the same login flag and the user's
 * name. A fixed gap follows the card inside the same list item.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.AuthUser
import `fun`.melrivik.music.stylelab.IslandAction
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

@Composable
internal fun LazyItemScope.LibraryHubProfileItem(
    isLoggedIn: Boolean,
    user: AuthUser?,
    onSelect: (IslandAction) -> Unit,
) {
    // Clip comes before background and border, so both follow the 16dp rounded shape. Padding
    // comes after clickable, so the tap area covers the full card, including its 14dp inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(hairlineDim)
            .border(1.dp, glassStroke, RoundedCornerShape(16.dp))
            .clickable { onSelect(IslandAction.PROFILE) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // For a null user, user?.pic.isNullOrBlank() is true, so the negation also rules out a
        // missing user. A logged-out state still shows the placeholder even when a user with a
        // picture is passed.
        if (isLoggedIn && !user?.pic.isNullOrBlank()) {
            AsyncImage(
                model = user?.pic,
                contentDescription = user?.name,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(hairlineDim),
            )
        } else {
            // The placeholder uses the same 40dp circle as the picture, so the label's position
            // does not change between the two cases.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(textPrimary),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.PersonOutline, null, modifier = Modifier.size(18.dp), tint = accentBlack)
            }
        }
        androidx.compose.foundation.layout.Spacer(Modifier.width(12.dp))
        // When logged in, the label is the user's non-blank name, and a null user or a blank name
        // falls back to a fixed label. When logged out, a fixed sign-in label is shown whatever
        // the user holds. weight(1f) gives the text the remaining row width.
        Text(
            text = if (isLoggedIn) user?.name?.takeIf { it.isNotBlank() } ?: "کاربر آی\u200cپات" else "ورود / پروفایل من",
            color = textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
    }
    // This spacer sits outside the Row, so it adds 10dp below the card rather than inside it.
    androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
}
