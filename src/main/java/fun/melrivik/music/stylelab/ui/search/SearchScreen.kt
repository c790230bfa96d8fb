/*
 * Runs the search page. A text field drives a debounced lookup through MusicRepository, and a lazy
 * list shows either the saved history or the result sections. The field writes query; the effect
 * keyed on the trimmed q writes result and searched; the list reads all three, plus history, on
 * each composition. Opening any result, or pressing the keyboard's search key, first passes q
 * through keepQuery so SearchHistoryStore moves it to the front of history, and only then hands
 * off to the caller's callback.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.background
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.ArtistSummary
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.SearchResult
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.glass.GlassSurface
import `fun`.melrivik.music.stylelab.ui.glass.TrackRow
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings
import kotlinx.coroutines.delay

/**
 * Query field over one list: while the query is empty, the saved history (tap to search it again,
 * remove one, clear all); otherwise the result's artists, albums, play/shuffle pills and tracks.
 * A query is saved when it is submitted from the keyboard or one of its results is opened.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onTrackClick: (Track, List<Track>) -> Unit,
    onArtistClick: (ArtistSummary) -> Unit,
    onAlbumClick: (AlbumSummary) -> Unit,
) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val query = remember { mutableStateOf("") }
    val result = remember { mutableStateOf(SearchResult()) }
    // history is read from prefs once, when this screen first enters composition. After that it
    // changes only through writes to this state.
    val history = remember { mutableStateOf(SearchHistoryStore.read(context)) }
    // The query whose answer `result` holds, so "nothing found" shows only after that search ran.
    var searched by remember { mutableStateOf<String?>(null) }
    // Trimming means edits to outer spaces do not change q. Going from "abc" to "abc " keeps q as
    // "abc", so the effect is not restarted and no new request goes out.
    val q = query.value.trim()

    LaunchedEffect(q) {
        // An empty query clears the result at once, with no delay, and resets searched to null. A
        // query typed afterwards therefore starts from an empty result rather than showing the
        // previous query's sections.
        if (q.isEmpty()) {
            result.value = SearchResult()
            searched = null
            return@LaunchedEffect
        }
        // A new keystroke cancels this effect, so only a query left alone for 300 ms is sent.
        delay(300)
        result.value = MusicRepository.search(q)
        // searched is set only after result is written, so the two describe the same query when
        // the list reads them.
        searched = q
    }

    // Saves the trimmed q, not the raw text, and skips an empty q. SearchHistoryStore.add drops
    // any earlier copy and caps the list at 20, then returns the new list, which replaces history.
    fun keepQuery() {
        if (q.isNotEmpty()) history.value = SearchHistoryStore.add(context, q)
    }

    // The play pills and TrackTapAction pass (queue, track); the caller takes (track, queue).
    val playFromResult: (List<Track>, Track) -> Unit = { queue, track ->
        keepQuery()
        onTrackClick(track, queue)
    }
    val openArtist: (ArtistSummary) -> Unit = { keepQuery(); onArtistClick(it) }
    val openAlbum: (AlbumSummary) -> Unit = { keepQuery(); onAlbumClick(it) }
    // These four holders are created again on every composition. Each is given the state objects
    // rather than their current values.
    val artistRow = ArtistRowItem(openArtist, result)
    val albumRow = AlbumRowItem(openAlbum, result)
    val pills = PlayShuffleButtons(playFromResult, result)
    val clearButton = ClearHistoryButton(context, history)

    Column(
        Modifier
            .fillMaxSize()
            .background(BgDeep)
            // Leaves room for the island floating over the top.
            .padding(top = 56.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlassOrb(icon = Icons.Filled.KeyboardArrowDown, onClick = onBack, size = 38.dp)
            Spacer(Modifier.width(10.dp))
            GlassSurface(Modifier.weight(1f).height(44.dp), cornerRadius = 22.dp) {
                Row(
                    Modifier.fillMaxSize().padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = TextMuted)
                    Spacer(Modifier.width(8.dp))
                    Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The hint checks the raw text. A query of only spaces therefore hides the
                        // hint while q is still empty and the history list stays below.
                        if (query.value.isEmpty()) {
                            Text(strings.searchHint, color = TextMuted, fontSize = 14.sp, fontFamily = VazirmatnFontFamily)
                        }
                        // The search key only saves q; the lookup itself is already driven by the
                        // effect on q.
                        BasicTextField(
                            value = query.value,
                            onValueChange = { query.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            textStyle = TextStyle(color = TextPrimary, fontSize = 14.sp, fontFamily = VazirmatnFontFamily),
                            cursorBrush = SolidColor(TextPrimary),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { keepQuery() }),
                        )
                    }
                }
            }
        }

        LazyColumn(
            Modifier.fillMaxSize(),
            // The bottom padding lets the last rows scroll up past the dock.
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 180.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only one branch is shown at a time: history for an empty q, results otherwise.
            if (q.isEmpty()) {
                val items = history.value
                if (items.isNotEmpty()) {
                    item(key = "clear") { with(clearButton) { invoke() } }
                    items(
                        count = items.size,
                        key = IndexedKey({ "history:$it" }, items),
                        contentType = ItemContentTypeAt(NullContentType, items),
                    ) { index ->
                        val item = items[index]
                        // onClick is remembered per item text, so the same handler survives
                        // recomposition until the row's item changes. onRemove is built fresh each
                        // time.
                        HistoryRow(
                            item = item,
                            onClick = remember(item) { SetQueryToItem(item, query) },
                            onRemove = RemoveHistoryItem(context, item, history),
                        )
                    }
                }
            } else {
                val r = result.value
                // Each result section is added only when it has entries, so an empty artists list
                // leaves no gap in the list.
                if (r.artists.isNotEmpty()) item(key = "artists") { with(artistRow) { invoke() } }
                if (r.albums.isNotEmpty()) item(key = "albums") { with(albumRow) { invoke() } }
                if (r.tracks.isNotEmpty()) {
                    item(key = "pills") { with(pills) { invoke() } }
                    items(
                        count = r.tracks.size,
                        key = IndexedKey({ "track:" + (it as Track).id }, r.tracks),
                        contentType = ItemContentTypeAt(NullContentType, r.tracks),
                    ) { index ->
                        val track = r.tracks[index]
                        TrackRow(track = track, onClick = TrackTapAction(playFromResult, track, result))
                    }
                }
                // Checking searched == q holds the message back during the 300 ms wait. After
                // typing "ab" then "abc", searched is still "ab", so an empty answer for "ab" does
                // not announce that "abc" found nothing.
                if (searched == q && r.artists.isEmpty() && r.albums.isEmpty() && r.tracks.isEmpty()) {
                    item(key = "empty") {
                        Text("نتیجه‌ای پیدا نشد", color = TextMuted, fontSize = 13.sp, fontFamily = VazirmatnFontFamily)
                    }
                }
            }
        }
    }
}

/** One saved query: tapping the row searches it again, the cross removes it. */
@Composable
private fun HistoryRow(item: String, onClick: () -> Unit, onRemove: () -> Unit) {
    // The whole row is clickable, while the close icon has its own clickable, so a tap on the icon
    // goes to onRemove only.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.History, null, Modifier.size(18.dp), tint = TextMuted)
        Spacer(Modifier.width(10.dp))
        // weight(1f) takes the space left over, which keeps the close icon at the row's end.
        Text(item, modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 14.sp, fontFamily = VazirmatnFontFamily, maxLines = 1)
        // Padding after clickable gives the icon a 28 dp touch target while its glyph is drawn at
        // 18 dp.
        Icon(
            Icons.Filled.Close,
            contentDescription = "حذف",
            modifier = Modifier.size(28.dp).clickable(onClick = onRemove).padding(5.dp),
            tint = TextMuted,
        )
    }
}
