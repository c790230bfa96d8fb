package `fun`.melrivik.music.stylelab.ui.dock

import androidx.compose.ui.graphics.vector.ImageVector
import `fun`.melrivik.music.stylelab.ui.icons.IpotIcons

/**
 * Bottom bar tabs for the main shell, with Persian and English labels.
 */
enum class DockTab(
    val labelFa: String,
    val labelEn: String,
    val icon: ImageVector
) {
    /**
     * Reordering entries changes ordinal and entries order for anything that iterates or stores
     * them.
     */
    HOME("خانه", "Home", IpotIcons.home),
    SEARCH("جستجو", "Search", IpotIcons.search),
    LIBRARY("کتابخانه", "Library", IpotIcons.library),
    PROFILE("پروفایل", "Profile", IpotIcons.profile)
}
