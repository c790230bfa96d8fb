/*
 * The library: with no action, a hub of the profile row and one entry per section; with an action,
 * that section. Track sections (liked, history, live feed, offline, queue) play with their own list
 * as the queue; playlist sections (the user's, public ones) open a playlist, the user's own ones
 * editable; the profile section logs in (guest or the browser hand-off) or shows the user with
 * settings and logout. The island and the dock float over the top and bottom edges, so the top bar
 * starts below the island and every list keeps room above the dock.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.DynamicFeed
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonOutline
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.AuthManager
import `fun`.melrivik.music.data.AuthUser
import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.data.runGuestLogin
import `fun`.melrivik.music.data.runLogout
import `fun`.melrivik.music.stylelab.IslandAction
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings
import kotlinx.coroutines.launch

// Room for the island above the top bar and for the dock (with its mini player) below the lists.
private val IslandClearance = 60.dp
/**
 * Used as bottom content padding, so the last row can scroll clear of the dock instead of ending
 * under it.
 */
private val DockClearance = 180.dp

// Sections whose content belongs to a user, so they need a login.
private val LoginSections = setOf(IslandAction.LIKED, IslandAction.HISTORY, IslandAction.PLAYLISTS)

/**
 * Shows either the hub or one section, in a column that starts below the island. section is local
 * state seeded from action. The when below picks the body in a fixed order: hub, profile, the
 * login gate, the playlist sections, then every other action as a track section. The title and the
 * back handling follow the same section value.
 */
@Composable
fun LibraryScreen(
    action: IslandAction?,
    isLoggedIn: Boolean,
    user: AuthUser?,
    onBack: () -> Unit,
    onTrackClick: (Track, List<Track>) -> Unit,
    onProfileClick: () -> Unit,
    onPlaylistClick: (PlaylistSummary, Boolean) -> Unit,
) {
    val s = LocalStrings.current
    // A section opened from the hub is held here; a new action from the caller starts from it.
    var section by remember(action) { mutableStateOf(action) }
    // Copied into a val so the checks below can smart-cast it; a delegated var cannot be
    // smart-cast.
    val current = section
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgDeep)
            .padding(top = IslandClearance),
    ) {
        // The title follows the shown section: the library string for the hub, the profile string
        // for PROFILE, and the action's own label for any other.
        LibraryTopBar(
            title = when (current) {
                null -> s.library
                IslandAction.PROFILE -> s.profile
                else -> current.label
            },
            // Back from a section opened in the hub returns to the hub; otherwise it leaves.
            onBack = { if (current != action) section = action else onBack() },
        )
        // Order matters. PROFILE is matched before the login gate, so the login view stays
        // reachable when logged out. The gate comes before the playlist branch, so the user's
        // playlists need a login, while PUBLIC, FEED, OFFLINE and QUEUE are not in LoginSections
        // and open without one.
        when {
            // Choosing an entry changes only local state; the caller's action stays as it was,
            // which is how back knows to return to the hub.
            current == null -> LibraryHub(isLoggedIn, user, onSelect = { section = it })
            current == IslandAction.PROFILE -> ProfileSection(isLoggedIn, user, onProfileClick)
            // The gate's button switches to PROFILE inside this screen, so back then returns to
            // the caller's action. Example: opened with LIKED while logged out, the gate leads to
            // PROFILE, and back shows LIKED again under the new login state; when opened from the
            // hub, back goes to the hub instead.
            current in LoginSections && !isLoggedIn -> LoginNeeded(onLogin = { section = IslandAction.PROFILE })
            // PUBLIC needs no login; isLoggedIn is still passed because it decides the edit right
            // of each playlist.
            current == IslandAction.PLAYLISTS || current == IslandAction.PUBLIC ->
                PlaylistSection(current, isLoggedIn, onPlaylistClick)
            else -> TrackSection(current, onTrackClick)
        }
    }
}

/**
 * Draws the back orb and the title; what back does is decided entirely by the onBack passed in.
 */
@Composable
private fun LibraryTopBar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back orb carries a fixed content description for accessibility, not one taken from
        // Strings.
        GlassOrb(icon = Icons.AutoMirrored.Filled.ArrowBack, onClick = onBack, contentDescription = "بازگشت")
        Spacer(Modifier.width(14.dp))
        Text(
            text = title,
            color = TextPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = VazirmatnFontFamily,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The hub: the profile row, then one entry per section (the equalizer has its own screen). */
@Composable
private fun LibraryHub(isLoggedIn: Boolean, user: AuthUser?, onSelect: (IslandAction) -> Unit) {
    // Remembered with no key, as IslandAction.entries is fixed. EQUALIZER and PROFILE are left
    // out, PROFILE because it gets its own row at the top.
    val entries = remember {
        IslandAction.entries.filter { it != IslandAction.EQUALIZER && it != IslandAction.PROFILE }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = DockClearance),
    ) {
        // The profile row is keyed by PROFILE.key; since PROFILE is not in entries, the entry keys
        // read from key do not repeat it.
        item(key = IslandAction.PROFILE.key) { LibraryHubProfileItem(isLoggedIn, user, onSelect) }
        // Indexed items whose keys come from each entry's key, so a row keeps its identity if the
        // order of entries changes.
        items(
            count = entries.size,
            key = LibraryHubItemKey({ (it as IslandAction).key }, entries),
            contentType = ItemContentTypeAt(NullContentType, entries),
        ) { index ->
            val entry = entries[index]
            LibraryEntryRow(
                icon = sectionIcon(entry),
                title = entry.label,
                onClick = remember(onSelect, entry) { LibraryHubAction(onSelect, entry) },
            )
        }
    }
}

/**
 * Maps each section to its hub icon; any action without its own case falls back to the library
 * icon.
 */
private fun sectionIcon(action: IslandAction): ImageVector = when (action) {
    IslandAction.LIKED -> Icons.Filled.Favorite
    IslandAction.PLAYLISTS -> Icons.Filled.LibraryMusic
    IslandAction.HISTORY -> Icons.Filled.History
    IslandAction.FEED -> Icons.Filled.DynamicFeed
    IslandAction.OFFLINE -> Icons.Filled.DownloadDone
    IslandAction.PUBLIC -> Icons.Filled.Public
    IslandAction.QUEUE -> Icons.AutoMirrored.Filled.QueueMusic
    else -> Icons.Filled.LibraryMusic
}

/** A hub entry, drawn like the profile row: icon, title and a chevron, with a gap below. */
@Composable
private fun LibraryEntryRow(icon: ImageVector, title: String, onClick: () -> Unit) {
    // Clip comes first, so the fill, the border and the ripple all follow the 16 dp corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(HairlineDim)
            .border(1.dp, GlassStroke, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = TextPrimary)
        Spacer(Modifier.width(12.dp))
        // The weight pushes the chevron to the far edge whatever the title's length.
        Text(
            text = title,
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = VazirmatnFontFamily,
            modifier = Modifier.weight(1f),
        )
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(18.dp), tint = TextMuted)
    }
    // The gap sits outside the row, so every user of it, including the create-playlist entry, gets
    // 10 dp below.
    Spacer(Modifier.height(10.dp))
}

/** Liked, history, live feed, offline and queue: rows that play with the list as the queue. */
@Composable
private fun TrackSection(section: IslandAction, onTrackClick: (Track, List<Track>) -> Unit) {
    // Collecting the player state recomposes the section on each player change, so the highlighted
    // row follows the current track.
    val playerState by PlayerController.state.collectAsState()
    val downloads by DownloadManager.downloads.collectAsState()
    // Both states are keyed by section, so switching sections starts over with an empty list and a
    // spinner.
    val tracks = remember(section) { mutableStateOf<List<Track>>(emptyList()) }
    var loading by remember(section) { mutableStateOf(true) }
    // The queue and the downloads live in this process, so their lists follow them as they change.
    val localSource: Any? = when (section) {
        IslandAction.QUEUE -> playerState.queue
        IslandAction.OFFLINE -> downloads
        else -> null
    }
    // Keyed on section and localSource. For QUEUE and OFFLINE, a change to the queue or the
    // downloads restarts the effect and reloads the list. The server sections have a null
    // localSource and load once per section. A reload keeps the old list on screen, because
    // loading is not set back to true.
    LaunchedEffect(section, localSource) {
        tracks.value = when (section) {
            IslandAction.LIKED -> MusicRepository.likes()
            IslandAction.HISTORY -> MusicRepository.history()
            IslandAction.FEED -> MusicRepository.feedRecommended()
            IslandAction.OFFLINE -> DownloadManager.downloadedTracks()
            // Reads the state's latest value, which is at least as new as the queue that restarted
            // the effect.
            IslandAction.QUEUE -> PlayerController.state.value.queue
            else -> emptyList()
        }
        // Set only after the fetch returns; until then the spinner shows instead of the empty
        // message.
        loading = false
    }
    // The rows report (list, index); the caller takes (track, queue).
    val playAt: (List<Track>, Int) -> Unit = remember(onTrackClick) { { list, index -> onTrackClick(list[index], list) } }
    val list = tracks.value
    when {
        loading -> LoadingBox()
        // An empty result shows a fixed message rather than an empty list.
        list.isEmpty() -> MessageBox("چیزی اینجا نیست")
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = DockClearance),
        ) {
            // No keys: history and the queue may hold one track twice.
            items(count = list.size, contentType = ItemContentTypeAt(NullContentType, list)) { index ->
                LibraryTrackItem(list, index, playerState.currentTrack?.id, playerState.isPlaying, playAt, tracks)
            }
        }
    }
}

/** The user's playlists (with the create dialog) or the public ones; a tap opens the playlist. */
@Composable
private fun PlaylistSection(
    section: IslandAction,
    isLoggedIn: Boolean,
    onPlaylistClick: (PlaylistSummary, Boolean) -> Unit,
) {
    val context = LocalContext.current
    // A scope tied to this composable's time in composition, handed to the create action together
    // with the context.
    val scope = rememberCoroutineScope()
    // playlists and loading are keyed by section, so they restart on a switch between PLAYLISTS
    // and PUBLIC. The dialog states below have no key and are kept across that switch.
    val playlists = remember(section) { mutableStateOf<List<PlaylistSummary>>(emptyList()) }
    var loading by remember(section) { mutableStateOf(true) }
    val showCreate = remember { mutableStateOf(false) }
    val createTitle = remember { mutableStateOf("") }
    val creating = remember { mutableStateOf(false) }
    // Also keyed on isLoggedIn, so logging in or out refetches. loading is not reset then, so the
    // old list stays until the new one arrives.
    LaunchedEffect(section, isLoggedIn) {
        // PUBLIC fetches the public playlists; PLAYLISTS, the only other action routed here,
        // fetches the user's own.
        playlists.value = if (section == IslandAction.PUBLIC) MusicRepository.publicPlaylists() else MusicRepository.playlists()
        loading = false
    }
    val list = playlists.value
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = DockClearance),
    ) {
        // The create entry appears only in the user's section and comes before the loading or
        // empty message, so it can be used before the list arrives.
        if (section == IslandAction.PLAYLISTS) {
            item {
                LibraryEntryRow(
                    icon = Icons.Filled.Add,
                    title = "ساخت پلی‌لیست جدید",
                    onClick = { showCreate.value = true },
                )
            }
        }
        when {
            loading -> item { LoadingBox() }
            list.isEmpty() -> item { MessageBox("پلی‌لیستی نیست") }
            else -> items(list, key = PlaylistIdKey) { pl ->
                // Only the user's own playlists are editable, not other listeners' shared ones.
                val canEdit = isLoggedIn && !pl.shared
                // canEdit travels with the playlist to onPlaylistClick; a logged-out user gets
                // false for every playlist.
                PlaylistRow(pl, onClick = { onPlaylistClick(pl, canEdit) })
            }
        }
    }

    // The dialog exists only while showCreate is true; createTitle and creating stay in this
    // composable's state between openings.
    if (showCreate.value) {
        // Confirm also stays disabled while creating is true, so a second tap cannot start another
        // request. The title is trimmed only for the check: "  Road " counts as "Road" and enables
        // the button.
        AlertDialog(
            onDismissRequest = remember(showCreate) { hideCreateDialog(showCreate) },
            confirmButton = {
                TextButton(
                    onClick = createPlaylistAction(scope, onPlaylistClick, context, creating, createTitle, showCreate, playlists),
                    // An empty or blank title can't make a playlist.
                    enabled = createTitle.value.trim().isNotEmpty() && !creating.value,
                ) { with(CreatingIndicatorLabel(creating)) { Content() } }
            },
            dismissButton = {
                TextButton(onClick = remember(showCreate) { HideCreateAction(showCreate) }) { Text("انصراف") }
            },
            title = { Text("پلی‌لیست جدید", fontFamily = VazirmatnFontFamily) },
            text = {
                OutlinedTextField(
                    value = createTitle.value,
                    onValueChange = remember(createTitle) { CreateTitleChangeAction(createTitle) },
                    singleLine = true,
                    placeholder = { Text("نام پلی‌لیست", fontFamily = VazirmatnFontFamily) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = TextPrimary,
                        unfocusedBorderColor = GlassStroke,
                        cursorColor = TextPrimary,
                    ),
                )
            },
        )
    }
}

@Composable
private fun PlaylistRow(pl: PlaylistSummary, onClick: () -> Unit) {
    // Clip before clickable keeps the ripple inside the 14 dp corners; this row has no fill of its
    // own.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A playlist without its own cover shows its first track's.
        AsyncImage(
            model = pl.coverUrl.ifBlank { pl.tracks.firstOrNull()?.coverUrl.orEmpty() },
            contentDescription = pl.title,
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(HairlineDim),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = pl.title,
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = VazirmatnFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The track count text, plus the owner when it is present and not blank, joined by a
            // middle dot. A count of 12 with no owner gives only the count text; with owner "mix"
            // it gives the count text, " · ", then "mix".
            Text(
                text = listOfNotNull("${pl.trackCount} آهنگ", pl.owner?.takeIf { it.isNotBlank() }).joinToString(" · "),
                color = TextMuted,
                fontSize = 12.sp,
                fontFamily = VazirmatnFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(18.dp), tint = TextMuted)
    }
}

/**
 * Logged in: the user, settings and logout. Logged out: guest login and the browser hand-off,
 * which waits (with check-now and cancel) until the browser finishes, and shows AuthManager's error.
 */
@Composable
private fun ProfileSection(isLoggedIn: Boolean, user: AuthUser?, onProfileClick: () -> Unit) {
    val s = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both come from AuthManager: startLogin sets isLoggingIn to true and clears loginError, and
    // cancelLogin sets isLoggingIn back to false. These changes move this section between its
    // waiting view and its login view.
    val isLoggingIn by AuthManager.isLoggingIn.collectAsState()
    val loginError by AuthManager.loginError.collectAsState()
    // A local flag for the guest request; it hides the waiting view during a guest login and makes
    // the guest pill busy.
    val guestLoading = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 12.dp, bottom = DockClearance),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The picture is used only while logged in, so a saved picture does not show after logout;
        // an empty or blank one falls back to the outline icon.
        ProfileAvatar(if (isLoggedIn) user?.pic.orEmpty() else "", user?.name)
        // isLoggedIn is checked first, so once a login is reported the profile replaces the
        // waiting view even if isLoggingIn is still set.
        when {
            isLoggedIn -> {
                // A null or blank name falls back to a fixed display name.
                Text(
                    text = user?.name?.takeIf { it.isNotBlank() } ?: "کاربر آی\u200cپات",
                    color = TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = VazirmatnFontFamily,
                )
                LibraryPill(s.settings, Icons.Filled.Settings, filled = false, onClick = onProfileClick)
                LibraryPill(s.logout, Icons.AutoMirrored.Filled.Logout, filled = false) {
                    // Logout runs in this section's scope; the view changes only when isLoggedIn
                    // flips.
                    scope.launch { runLogout() }
                }
            }
            // The guest login also raises isLoggingIn; only the hand-off waits for the browser.
            isLoggingIn && !guestLoading.value -> {
                CircularProgressIndicator(color = TextMuted, strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
                Text(
                    "ورود را در مرورگر کامل کنید؛ منتظر تأیید هستیم…",
                    color = TextMuted,
                    fontSize = 13.sp,
                    fontFamily = VazirmatnFontFamily,
                    textAlign = TextAlign.Center,
                )
                LibraryPill("بررسی دوباره", Icons.Filled.Refresh, filled = true, onClick = CheckLoginAction)
                LibraryPill("انصراف", Icons.Filled.Close, filled = false, onClick = CancelLoginAction)
            }
            else -> {
                Text(
                    s.loginPrompt,
                    color = TextMuted,
                    fontSize = 13.sp,
                    fontFamily = VazirmatnFontFamily,
                    textAlign = TextAlign.Center,
                )
                // While guestLoading is true the guest pill shows a spinner and ignores taps, and
                // the hand-off pill below is disabled, so only one login can start from here.
                LibraryPill(s.loginGuest, Icons.Filled.Person, filled = true, busy = guestLoading.value) {
                    // Set before launching, so the busy pill and the hidden waiting view hold from
                    // the first frame of the request.
                    guestLoading.value = true
                    scope.launch { runGuestLogin(guestLoadingDone(guestLoading)) }
                }
                LibraryPill(s.loginGoogleTelegram, Icons.AutoMirrored.Filled.Login, filled = false, enabled = !guestLoading.value) {
                    // startLogin sets isLoggingIn at once, so the next recomposition shows the
                    // waiting view while the browser opens.
                    AuthManager.startLogin(context)
                }
                // Shown only in the logged-out view; startLogin clears it at each new attempt.
                loginError?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 12.sp,
                        fontFamily = VazirmatnFontFamily,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Composable
private fun ProfileAvatar(pic: String, name: String?) {
    // A fixed 84 dp circle whose hairline fill shows behind the picture while it loads.
    Box(
        modifier = Modifier
            .size(84.dp)
            .clip(CircleShape)
            .background(HairlineDim)
            .border(1.dp, GlassStroke, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Whitespace-only strings also count as blank and get the icon.
        if (pic.isNotBlank()) {
            AsyncImage(model = pic, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Filled.PersonOutline, null, modifier = Modifier.size(36.dp), tint = TextPrimary)
        }
    }
}

/** A section that needs a login says so, with a way to the profile to log in. */
@Composable
private fun LoginNeeded(onLogin: () -> Unit) {
    val s = LocalStrings.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "برای دیدن این بخش وارد حساب خود شوید",
            color = TextMuted,
            fontSize = 13.sp,
            fontFamily = VazirmatnFontFamily,
            textAlign = TextAlign.Center,
        )
        // Uses the profile label, as the button only switches to the profile section where login
        // happens.
        LibraryPill(s.profile, Icons.Filled.Person, filled = true, onClick = onLogin)
    }
}

/** Pill button; a busy pill shows a spinner in place of its icon and ignores taps. */
@Composable
private fun LibraryPill(
    label: String,
    icon: ImageVector,
    filled: Boolean,
    enabled: Boolean = true,
    busy: Boolean = false,
    onClick: () -> Unit,
) {
    // Filled pills invert the colours, with the primary colour as fill and the dark accent for the
    // icon and label; outlined pills use the hairline fill and the primary colour.
    val tint = if (filled) AccentBlack else TextPrimary
    // clickable is off when the pill is disabled or busy, so a busy pill cannot send a second
    // request.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (filled) TextPrimary else HairlineDim)
            .border(1.dp, GlassStroke, RoundedCornerShape(999.dp))
            .clickable(enabled = enabled && !busy, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner takes the icon's 16 dp slot, so the pill keeps its width while busy.
        if (busy) {
            CircularProgressIndicator(color = tint, strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
        } else {
            Icon(icon, null, modifier = Modifier.size(16.dp), tint = tint)
        }
        Spacer(Modifier.width(8.dp))
        Text(label, color = tint, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = VazirmatnFontFamily)
    }
}

@Composable
private fun LoadingBox() {
    // Full width with 40 dp above and below, so it serves both as the whole body and as a single
    // list item.
    Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = TextMuted, strokeWidth = 2.dp)
    }
}

@Composable
private fun MessageBox(text: String) {
    // Sized like LoadingBox, so swapping the spinner for a message does not shift the layout.
    Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        Text(text, color = TextMuted, fontSize = 13.sp, fontFamily = VazirmatnFontFamily)
    }
}
