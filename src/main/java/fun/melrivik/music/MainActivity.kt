/*
 * Starts the app: the activity sets up its shared managers, then hands the whole screen to one
 * composable that works as a small navigator. A single `screen` value picks which of the animated
 * panes is visible. Companion state records the chosen artist, album or playlist, where each
 * detail screen returns on back, and which library view to open. Player and login state are read
 * from PlayerController and AuthManager with collectAsState, so every pane and the top island and
 * bottom dock redraw when those values change.
 */
package `fun`.melrivik.music

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.ArtistSummary
import `fun`.melrivik.music.data.AuthManager
import `fun`.melrivik.music.data.DownloadManager
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.data.network.ApiClient
import `fun`.melrivik.music.stylelab.IslandAction
import `fun`.melrivik.music.stylelab.ui.detail.AlbumScreen
import `fun`.melrivik.music.stylelab.ui.detail.ArtistScreen
import `fun`.melrivik.music.stylelab.ui.dock.DockTab
import `fun`.melrivik.music.stylelab.ui.dock.IpotDock
import `fun`.melrivik.music.stylelab.ui.equalizer.EqualizerScreen
import `fun`.melrivik.music.stylelab.ui.home.StyleLabHome
import `fun`.melrivik.music.stylelab.ui.island.IpotIsland
import `fun`.melrivik.music.stylelab.ui.library.AddToPlaylistSheet
import `fun`.melrivik.music.stylelab.ui.library.LibraryScreen
import `fun`.melrivik.music.stylelab.ui.library.PlaylistDetailScreen
import `fun`.melrivik.music.stylelab.ui.lyrics.LyricsScreen
import `fun`.melrivik.music.stylelab.ui.motion.IosMotion
import `fun`.melrivik.music.stylelab.ui.player.NowPlayingScreen
import `fun`.melrivik.music.stylelab.ui.search.SearchScreen
import `fun`.melrivik.music.stylelab.ui.settings.SettingsScreen
import `fun`.melrivik.music.stylelab.ui.theme.IpotStyleTheme
import `fun`.melrivik.music.stylelab.ui.theme.ThemeManager
import `fun`.melrivik.music.stylelab.ui.theme.applyIpotEdgeToEdge
import `fun`.melrivik.music.ui.i18n.LocaleManager
import `fun`.melrivik.music.ui.i18n.ProvideAppLocale
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every manager is initialised with the activity before setContent, so the composables
        // below can read PlayerController.state and the AuthManager flows from their first frame.
        LocaleManager.init(this)
        ThemeManager.init(this)
        ApiClient.init(this)
        DownloadManager.init(this)
        AuthManager.init(this)
        // The callback gets a track and records it with MusicRepository.addHistory in
        // lifecycleScope, so that work is cancelled along with the activity.
        PlayerController.init(this) { track ->
            lifecycleScope.launch { MusicRepository.addHistory(track) }
        }
        // Called after ThemeManager.init, since isDark reads the theme that init has loaded.
        applyIpotEdgeToEdge(ThemeManager.isDark(this))
        setContent { IpotStyleTheme { ProvideAppLocale { StyleLabRoot() } } }
    }
}

/**
 * Each value matches one AnimatedVisibility pane in StyleLabRoot, and HOME is the starting screen.
 */
enum class LabScreen { HOME, SEARCH, ARTIST, ALBUM, NOW_PLAYING, LYRICS, EQUALIZER, LIBRARY, PLAYLIST, SETTINGS }

@Composable
private fun StyleLabRoot() {
    val scope = rememberCoroutineScope()
    // Only panes whose visible test matches this value are shown, and every navigation callback
    // below works by assigning it.
    var screen by remember { mutableStateOf(LabScreen.HOME) }
    // A null value makes LibraryScreen show its hub, while PROFILE also moves the dock highlight
    // to the profile tab.
    var activeLibraryAction by remember { mutableStateOf<IslandAction?>(null) }
    var selectedArtist by remember { mutableStateOf<ArtistSummary?>(null) }
    var selectedAlbum by remember { mutableStateOf<AlbumSummary?>(null) }
    var selectedPlaylist by remember { mutableStateOf<PlaylistSummary?>(null) }
    var playlistCanEdit by remember { mutableStateOf(true) }
    // Read by the playlist screen's back action, so back lands where openPlaylist was called from.
    var playlistReturn by remember { mutableStateOf(LabScreen.LIBRARY) }
    // A non-null track opens AddToPlaylistSheet and hides the island and dock until the sheet
    // clears it back to null.
    var addToPlaylistTrack by remember { mutableStateOf<Track?>(null) }
    // Set by whichever screen opened an artist, so ArtistScreen's back goes to HOME or SEARCH to
    // match.
    var artistReturn by remember { mutableStateOf(LabScreen.SEARCH) }
    val playerState by PlayerController.state.collectAsState()
    val isLoggedIn by AuthManager.isLoggedIn.collectAsState()
    val user by AuthManager.user.collectAsState()

    // Every track click in the panes below comes here, so starting playback always opens the
    // now-playing screen.
    fun playTrack(queue: List<Track>, track: Track) {
        PlayerController.playFromQueue(queue, track)
        screen = LabScreen.NOW_PLAYING
    }

    // EQUALIZER has its own screen and leaves activeLibraryAction unchanged. Any other action
    // opens the library filtered to that action.
    fun openIslandAction(action: IslandAction) {
        when (action) {
            IslandAction.EQUALIZER -> screen = LabScreen.EQUALIZER
            else -> {
                activeLibraryAction = action
                screen = LabScreen.LIBRARY
            }
        }
    }

    // Clears the action so the library opens its hub and not the last filtered view.
    fun openLibraryHub() {
        activeLibraryAction = null
        screen = LabScreen.LIBRARY
    }

    // Goes through openIslandAction, so the library opens with PROFILE and the dock shows the
    // profile tab.
    fun openProfile() {
        openIslandAction(IslandAction.PROFILE)
    }

    fun openSettings() {
        screen = LabScreen.SETTINGS
    }

    // Sets the selection, edit flag and return screen together before switching, so PLAYLIST never
    // shows with an old return target.
    fun openPlaylist(
        pl: PlaylistSummary?,
        canEdit: Boolean,
        from: LabScreen = LabScreen.LIBRARY
    ) {
        selectedPlaylist = pl
        playlistCanEdit = canEdit
        playlistReturn = from
        screen = LabScreen.PLAYLIST
    }

    // DockTab values not listed here are ignored and leave the screen as it is.
    fun selectDockTab(tab: DockTab) {
        when (tab) {
            DockTab.HOME -> screen = LabScreen.HOME
            DockTab.SEARCH -> screen = LabScreen.SEARCH
            DockTab.LIBRARY -> openLibraryHub()
            DockTab.PROFILE -> openProfile()
            else -> Unit
        }
    }

    // Updates the like state optimistically, then applies the server's answer if it differs.
    fun toggleLike() {
        // With no current track there is nothing to like, so no state changes and no request is
        // sent.
        val track = playerState.currentTrack ?: return
        // Example: an unliked track sets next to true. If the server also returns true, nothing
        // more is written. If it returns false, the track goes back to unliked.
        val next = !track.liked
        PlayerController.updateCurrentTrackLiked(next)
        // The result is compared with `next`, the value that was applied optimistically. The
        // current track is written again only when the server disagrees and it is still the
        // track that was liked.
        scope.launch {
            MusicRepository.toggleLike(track).let { liked ->
                if (liked != next && PlayerController.state.value.currentTrack?.id == track.id) {
                    PlayerController.updateCurrentTrackLiked(liked)
                }
            }
        }
    }

    // Detail screens keep the tab they were opened from highlighted.
    val selectedTab = when {
        screen == LabScreen.HOME -> DockTab.HOME
        screen == LabScreen.SEARCH ||
            screen == LabScreen.ARTIST ||
            screen == LabScreen.ALBUM -> DockTab.SEARCH
        // This case must come before the general LIBRARY case. Otherwise the profile view, which
        // is a LIBRARY screen with the PROFILE action, would highlight the library tab.
        screen == LabScreen.LIBRARY && activeLibraryAction == IslandAction.PROFILE -> DockTab.PROFILE
        screen == LabScreen.LIBRARY ||
            screen == LabScreen.PLAYLIST ||
            screen == LabScreen.SETTINGS -> DockTab.LIBRARY
        else -> DockTab.HOME
    }
    // Full-screen player views and the add-to-playlist sheet hide the island and dock. On every
    // other screen both are shown.
    val showChrome = screen != LabScreen.NOW_PLAYING &&
        screen != LabScreen.LYRICS &&
        screen != LabScreen.EQUALIZER &&
        addToPlaylistTrack == null

    // The safe-drawing insets apply to every pane, the sheet and the chrome, because all of them
    // are children of this Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.TopStart
    ) {
        // Panes are stacked in this Box and only the one matching `screen` is visible. During a
        // change, one can animate out while the next animates in.
        AnimatedVisibility(
            visible = screen == LabScreen.HOME,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            StyleLabHome(
                onTrackClick = { track, queue -> playTrack(queue, track) },
                onSearchClick = { screen = LabScreen.SEARCH },
                onArtistClick = { artist ->
                    selectedArtist = artist
                    artistReturn = LabScreen.HOME
                    screen = LabScreen.ARTIST
                }
            )
        }
        AnimatedVisibility(
            visible = screen == LabScreen.SEARCH,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            SearchScreen(
                onBack = { screen = LabScreen.HOME },
                onTrackClick = { track, queue -> playTrack(queue, track) },
                onArtistClick = { artist ->
                    selectedArtist = artist
                    artistReturn = LabScreen.SEARCH
                    screen = LabScreen.ARTIST
                },
                onAlbumClick = { album ->
                    // No artist lies behind an album opened here, so back returns to SEARCH.
                    selectedArtist = null
                    selectedAlbum = album
                    screen = LabScreen.ALBUM
                }
            )
        }
        // The visible test and the inner let both check selectedArtist. The let provides the
        // non-null value that ArtistScreen needs, and draws nothing if it is null.
        AnimatedVisibility(
            visible = screen == LabScreen.ARTIST && selectedArtist != null,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            selectedArtist?.let { artist ->
                ArtistScreen(
                    artist = artist.name,
                    onBack = { screen = artistReturn },
                    onTrackClick = { track, queue -> playTrack(queue, track) },
                    onAlbumClick = { album ->
                        selectedAlbum = album
                        screen = LabScreen.ALBUM
                    }
                )
            }
        }
        AnimatedVisibility(
            visible = screen == LabScreen.ALBUM && selectedAlbum != null,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            selectedAlbum?.let { album ->
                AlbumScreen(
                    albumId = album.id,
                    albumTitle = album.title,
                    artistName = album.artist,
                    onBack = { screen = if (selectedArtist != null) LabScreen.ARTIST else LabScreen.SEARCH },
                    onTrackClick = { track, queue -> playTrack(queue, track) }
                )
            }
        }
        // Needs a current track as well as the screen value, so the player never opens with
        // nothing to show.
        AnimatedVisibility(
            visible = screen == LabScreen.NOW_PLAYING && playerState.currentTrack != null,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            NowPlayingScreen(
                playerState = playerState,
                onBack = { screen = LabScreen.HOME },
                onPlayPause = PlayerController::playPause,
                onSeekTo = PlayerController::seekTo,
                onToggleLike = { toggleLike() },
                onPrevious = PlayerController::skipToPrevious,
                onNext = PlayerController::skipToNext,
                onShuffle = { PlayerController.toggleShuffle() },
                onRepeat = { PlayerController.cycleRepeatMode() },
                onLyricsClick = { screen = LabScreen.LYRICS },
                onQueueClick = {
                    activeLibraryAction = IslandAction.QUEUE
                    screen = LabScreen.LIBRARY
                },
                onEqualizerClick = { screen = LabScreen.EQUALIZER },
                onAddToPlaylistClick = {
                    playerState.currentTrack?.let { addToPlaylistTrack = it }
                },
                onArtworkDoubleTap = { toggleLike() }
            )
        }
        AnimatedVisibility(
            visible = screen == LabScreen.LYRICS && playerState.currentTrack != null,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            playerState.currentTrack?.let { track ->
                LyricsScreen(
                    track = track,
                    positionMs = playerState.positionMs,
                    durationMs = playerState.durationMs,
                    isPlaying = playerState.isPlaying,
                    onTogglePlay = PlayerController::playPause,
                    onClose = { screen = LabScreen.NOW_PLAYING }
                )
            }
        }
        AnimatedVisibility(
            visible = screen == LabScreen.EQUALIZER,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            // Closing always goes to HOME, whether the equalizer was opened from the player or
            // from the island.
            EqualizerScreen(onClose = { screen = LabScreen.HOME })
        }
        // The library and settings use sheet transitions, while the other panes use modal ones.
        AnimatedVisibility(
            visible = screen == LabScreen.LIBRARY,
            enter = IosMotion.sheetEnter,
            exit = IosMotion.sheetExit
        ) {
            LibraryScreen(
                action = activeLibraryAction,
                isLoggedIn = isLoggedIn,
                user = user,
                onBack = { screen = LabScreen.HOME },
                onTrackClick = { track, queue -> playTrack(queue, track) },
                onProfileClick = ::openSettings,
                onPlaylistClick = { pl, canEdit -> openPlaylist(pl, canEdit) }
            )
        }
        AnimatedVisibility(
            visible = screen == LabScreen.PLAYLIST && selectedPlaylist != null,
            enter = IosMotion.modalEnter,
            exit = IosMotion.modalExit
        ) {
            selectedPlaylist?.let { pl ->
                PlaylistDetailScreen(
                    playlistId = pl.id,
                    playlist = pl,
                    canEdit = playlistCanEdit,
                    onBack = { screen = playlistReturn },
                    onTrackClick = { track, queue -> playTrack(queue, track) },
                    onDeleted = {
                        selectedPlaylist = null
                        activeLibraryAction = IslandAction.PLAYLISTS
                        screen = LabScreen.LIBRARY
                    }
                )
            }
        }
        AnimatedVisibility(
            visible = screen == LabScreen.SETTINGS,
            enter = IosMotion.sheetEnter,
            exit = IosMotion.sheetExit
        ) {
            SettingsScreen(
                onBack = {
                    activeLibraryAction = IslandAction.PROFILE
                    screen = LabScreen.LIBRARY
                }
            )
        }

        // Drawn after the panes so it sits above them in the Box. It appears and disappears
        // without an animation wrapper.
        addToPlaylistTrack?.let { track ->
            AddToPlaylistSheet(
                track = track,
                onDismiss = { addToPlaylistTrack = null }
            )
        }

        // The island and dock share showChrome, so they always appear and disappear together.
        AnimatedVisibility(
            visible = showChrome,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(horizontal = 14.dp)
                .padding(top = 8.dp),
            enter = IosMotion.chromeEnter,
            exit = IosMotion.chromeExit
        ) {
            IpotIsland(
                isPlaying = playerState.isPlaying,
                isLoggedIn = isLoggedIn,
                userName = user?.name ?: "",
                userPic = user?.pic ?: "",
                selectedTab = selectedTab,
                onProfileClick = ::openProfile,
                onSelectTab = ::selectDockTab
            )
        }

        AnimatedVisibility(
            visible = showChrome,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = IosMotion.chromeEnter,
            exit = IosMotion.chromeExit
        ) {
            IpotDock(
                selectedTab = selectedTab,
                track = playerState.currentTrack,
                isPlaying = playerState.isPlaying,
                isBuffering = playerState.isBuffering,
                progress = if (playerState.durationMs > 0) playerState.positionMs.toFloat() / playerState.durationMs else 0f,
                onSelectTab = ::selectDockTab,
                onTogglePlay =
                    PlayerController::playPause,
                onOpenPlayer = { screen = LabScreen.NOW_PLAYING }
            )
        }
    }
}
