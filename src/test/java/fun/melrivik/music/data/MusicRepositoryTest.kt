/*
 * Checks how MusicRepository maps stub server responses into app models, and what it returns once
 * the user is logged out. setUp logs in as a guest before every test and fails at once if that
 * login fails; the tests expect likes and follows to start empty. Tracks are taken from featured()
 * by id, so they carry the server's per-user fields such as liked.
 */
package `fun`.melrivik.music.data

import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repository against the stub server, each test as a fresh guest user. */
@RunWith(RobolectricTestRunner::class)
class MusicRepositoryTest {
    @Before
    fun setUp() {
        TestServer.ensureStarted()
        ApiClient.init(RuntimeEnvironment.getApplication())
        AuthManager.init(RuntimeEnvironment.getApplication())
        runBlocking { runGuestLogin { assertTrue("guest login", it) } }
    }

    /**
     * Fetches the weekly chart again on every call, so the result shows current liked state; first
     * throws if the id is absent.
     */
    private fun track(id: String) = runBlocking { MusicRepository.featured() }.first { it.id == id }

    @Test
    fun searchMapsArtistsAlbumsAndTracks() = runBlocking<Unit> {
        // One query matches an artist, an album and a track, and all three lists are filled.
        val r = MusicRepository.search("Lumen")
        assertTrue(r.artists.any { it.name == "Lumen Drift" })
        assertTrue(r.albums.any { it.title == "Night Circuits" && it.artist == "Lumen Drift" })
        val t = r.tracks.first { it.id == "t-neon-rain" }
        assertEquals(2, t.durationSec)
        // A server path becomes an absolute URL on the media server.
        assertTrue(t.coverUrl, t.coverUrl.startsWith(ApiClient.BASE_URL))
    }

    @Test
    fun featuredIsTheWeeklyChartAndFeedRecommends() = runBlocking<Unit> {
        // featured() must keep the chart's exact order.
        assertEquals(listOf("t-neon-rain", "t-baran", "t-highway-nine", "t-golden-hour", "t-paper-moon", "t-afterglow"),
            MusicRepository.featured().map { it.id })
        assertTrue(MusicRepository.feedRecommended().isNotEmpty())
    }

    @Test
    fun artistAndAlbumDetail() = runBlocking<Unit> {
        val a = MusicRepository.artist("Lumen Drift")!!
        assertTrue(a.albums.any { it.title == "First Light" })
        assertTrue(a.tracks.all { it.artist == "Lumen Drift" } && a.tracks.isNotEmpty())
        // The album is looked up by its id alone, with the other two arguments null.
        val album = MusicRepository.album("al-night", null, null)!!
        assertEquals("Night Circuits", album.title)
        assertTrue(album.tracks.any { it.id == "t-neon-rain" })
    }

    @Test
    fun unknownArtistOrAlbumGivesNull() = runBlocking<Unit> {
        assertNull(MusicRepository.artist("No Such Artist"))
        assertNull(MusicRepository.album("al-none", null, null))
    }

    @Test
    fun likeTogglesAndMarksTracks() = runBlocking<Unit> {
        val t = track("t-afterglow")
        // toggleLike returns the new liked state: true after liking a track that was not liked.
        assertTrue(MusicRepository.toggleLike(t))
        assertEquals(listOf("t-afterglow"), MusicRepository.likes().map { it.id })
        assertTrue(MusicRepository.likes().single().liked)
        // Fetched again, the chart marks the track liked for this user.
        assertTrue(track("t-afterglow").liked)
        // A copy already marked liked is unliked and gives false, so the toggle is decided by the
        // liked flag passed in.
        assertFalse(MusicRepository.toggleLike(t.copy(liked = true)))
        assertTrue(MusicRepository.likes().isEmpty())
    }

    @Test
    fun playlistLifecycle() = runBlocking<Unit> {
        // The title is trimmed: "  Road Trip " is stored as "Road Trip".
        val pl = MusicRepository.createPlaylist("  Road Trip ")!!
        assertEquals("Road Trip", pl.title)
        assertTrue(MusicRepository.addTrackToPlaylist(pl.id, track("t-neon-rain")))
        assertTrue(MusicRepository.addTrackToPlaylist(pl.id, track("t-afterglow")))
        // Tracks keep the order in which they were added.
        assertEquals(listOf("t-neon-rain", "t-afterglow"), MusicRepository.playlist(pl.id)!!.tracks.map { it.id })

        // removeFromPlaylist returns the updated playlist with full track data, not a flag.
        val removed = MusicRepository.removeFromPlaylist(pl.id, "t-neon-rain")!!
        assertEquals(listOf("t-afterglow"), removed.tracks.map { it.id })
        assertEquals("Afterglow", removed.tracks.single().title)
        assertEquals("Drive", MusicRepository.renamePlaylist(pl.id, " Drive ")!!.title)
        assertTrue(MusicRepository.setPlaylistPublic(pl.id, true)!!.isPublic)
        // Once public, the playlist shows in publicPlaylists() under its new name.
        assertTrue(MusicRepository.publicPlaylists().any { it.id == pl.id && it.title == "Drive" })

        assertTrue(MusicRepository.deletePlaylist(pl.id))
        assertNull(MusicRepository.playlist(pl.id))
        // Changes to a playlist that is gone fail: null or false.
        assertNull(MusicRepository.renamePlaylist(pl.id, "X"))
        assertFalse(MusicRepository.addTrackToPlaylist(pl.id, track("t-baran")))
    }

    @Test
    fun historyListsPlayedTracks() = runBlocking<Unit> {
        MusicRepository.addHistory(track("t-baran"))
        // The track just added must be the first history entry.
        assertEquals("t-baran", MusicRepository.history().first().id)
    }

    @Test
    fun lyricsSyncedPlainAndNotFound() = runBlocking<Unit> {
        val synced = MusicRepository.lyrics("Neon Rain", "Lumen Drift", 2.0)
        assertTrue(synced.found && synced.synced)
        assertEquals(LyricLine(0.5, "Signals in the dark"), synced.lines[1])
        val plain = MusicRepository.lyrics("Static Hearts", "Lumen Drift", 2.0)
        // Plain lyrics are found but not synced, and their text is in plain.
        assertTrue(plain.found && !plain.synced && plain.plain.startsWith("Static hearts"))
        assertFalse(MusicRepository.lyrics("Nothing", "Nobody", 2.0).found)
    }

    @Test
    fun followFillsTheFollowedFeed() = runBlocking<Unit> {
        // toggleFollow returns the new following state; the second argument is left empty.
        assertTrue(MusicRepository.toggleFollow("Sahar Nouri", ""))
        assertTrue(MusicRepository.artist("Sahar Nouri")!!.isFollowing)
        val feed = MusicRepository.followedFeed()
        assertEquals(listOf("Sahar Nouri"), feed.artists.map { it.name })
        assertTrue(feed.tracks.isNotEmpty() && feed.tracks.all { it.artist == "Sahar Nouri" })
        // A second toggle unfollows and returns false, which empties the followed feed.
        assertFalse(MusicRepository.toggleFollow("Sahar Nouri", ""))
        assertTrue(MusicRepository.followedFeed().artists.isEmpty())
    }

    @Test
    fun loggedOutUserGetsTheFallbacks() = runBlocking<Unit> {
        // Marked liked before logout, so a refused toggle returning true shows the passed-in state
        // was kept and not flipped.
        val t = track("t-baran").copy(liked = true)
        runLogout()
        assertNull(MusicRepository.createPlaylist("Mine"))
        // A refused like keeps the track's own state.
        assertTrue(MusicRepository.toggleLike(t))
        assertTrue(MusicRepository.likes().isEmpty())
        // A refused follow reads as not following.
        assertFalse(MusicRepository.toggleFollow("Lumen Drift", ""))
    }
}
