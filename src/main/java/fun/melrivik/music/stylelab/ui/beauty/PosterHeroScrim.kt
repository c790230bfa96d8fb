package `fun`.melrivik.music.stylelab.ui.beauty

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep

/**
 * Full-bleed cover poster behind a detail header. The accent fills the area while the cover loads
 * (or when there is none), and a scrim fades it into the page background toward the bottom.
 */
@Composable
fun PosterHeroScrim(coverUrl: String?, accentArgb: Long, modifier: Modifier = Modifier) {
    Box(modifier.background(Color(accentArgb))) {
        AsyncImage(
            model = coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(bgDeep.copy(alpha = 0.35f), bgDeep.copy(alpha = 0.7f), bgDeep),
                    ),
                ),
        )
    }
}
