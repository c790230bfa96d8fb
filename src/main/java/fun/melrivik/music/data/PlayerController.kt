/*
 * Connects asynchronously to MusicPlaybackService through a Media3 MediaController and exposes
 * playback and equalizer state as StateFlows. init must run first, and a playQueue call made
 * before the connection is ready is stored and replayed once it completes. The queue, its index,
 * shuffle and repeat mode live only in _state, and every change of track goes through playCurrent,
 * which loads one MediaItem at a time. A 400 ms ticker and the player listener feed position,
 * duration, playing, buffering and end-of-track events back into the same state.
 */
package `fun`.melrivik.music.data

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import `fun`.melrivik.music.data.network.ApiClient
import `fun`.melrivik.music.playback.MusicPlaybackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object PlayerController {
    /**
     * The ticker runs in this main-dispatcher scope; only startTicker cancels it, and only to
     * restart it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var mediaController: MediaController? = null
    /**
     * Once connected this is the same object as mediaController; a null here is how the play
     * methods tell that the connection is not ready yet.
     */
    internal var player: androidx.media3.common.Player? = null
    /**
     * Holds a single deferred action, so a second playQueue before connecting replaces the first.
     */
    private var pendingAction: (() -> Unit)? = null
    private var onTrackStarted: ((Track) -> Unit)? = null
    private var tickJob: Job? = null
    // True while a connection is being built, so a second init does not build another.
    private var connecting = false

    private val _state = MutableStateFlow(PlayerUiState())
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    // 独立的均衡器状态流
    private val _eqState = MutableStateFlow(EqualizerUiState())
    val eqState: StateFlow<EqualizerUiState> = _eqState.asStateFlow()

    fun init(context: Context, onTrackStarted: (Track) -> Unit = {}) {
        this.onTrackStarted = onTrackStarted
        // The callback is replaced even when already connected, so a later init call swaps the
        // track-started handler without reconnecting.
        if (mediaController != null || connecting) return
        connecting = true
        val appContext = context.applicationContext
        val token = SessionToken(appContext, ComponentName(appContext, MusicPlaybackService::class.java))
        val future = MediaController.Builder(appContext, token).buildAsync()
        // With directExecutor the listener runs on whatever thread completes the future;
        // connecting is cleared before get, so a failed get still lets a later init retry.
        future.addListener({
            connecting = false
            val mc = future.get()
            mediaController = mc
            player = mc
            mc.addListener(object : androidx.media3.common.Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    _state.value = _state.value.copy(isPlaying = isPlaying)
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    _state.value = _state.value.copy(
                        isBuffering = playbackState == androidx.media3.common.Player.STATE_BUFFERING,
                        durationMs = mc.duration.coerceAtLeast(0L),
                    )
                    if (playbackState == androidx.media3.common.Player.STATE_ENDED) {
                        onTrackEnded()
                    }
                }
            })
            startTicker()
            // 初始化均衡器状态
            setEqualizerEnabled(_eqState.value.enabled)
            setEqualizerGains(_eqState.value.gains, _eqState.value.presetId)
            // Runs after the listener and ticker are in place, so the replayed playQueue sees a
            // ready player.
            pendingAction?.invoke()
            pendingAction = null
        }, MoreExecutors.directExecutor())
    }

    private fun startTicker() {
        tickJob?.cancel()
        tickJob = scope.launch {
            while (true) {
                val p = player
                if (p != null) {
                    val duration = p.duration
                    _state.value = _state.value.copy(
                        positionMs = p.currentPosition.coerceAtLeast(0L),
                        durationMs = if (duration > 0L) duration else _state.value.durationMs,
                    )
                }
                delay(400)
            }
        }
    }

    fun playQueue(tracks: List<Track>, startIndex: Int) {
        // An empty list is dropped outright and never deferred.
        if (tracks.isEmpty()) return
        if (player == null) {
            pendingAction = { playQueue(tracks, startIndex) }
            return
        }
        _state.value = _state.value.copy(
            queue = tracks,
            queueIndex = startIndex.coerceIn(0, tracks.lastIndex),
        )
        playCurrent()
    }

    fun play(track: Track) {
        playQueue(listOf(track), 0)
    }

    fun playFromQueue(tracks: List<Track>, track: Track) {
        // A track whose id is not in the list falls back to index 0.
        val idx = tracks.indexOfFirst { it.id == track.id }.let { if (it < 0) 0 else it }
        playQueue(tracks, idx)
    }

    private fun playCurrent() {
        // An index outside the queue leaves the player untouched.
        val current = _state.value.queue.getOrNull(_state.value.queueIndex) ?: return
        val p = player ?: return
        val localFile = DownloadManager.localFileFor(current)
        // A downloaded copy wins over the stream URL.
        val url = if (localFile != null) "file://${localFile.absolutePath}" else ApiClient.streamUrl(current.title, current.artist)
        p.setMediaItem(MediaItem.fromUri(url))
        p.prepare()
        p.playWhenReady = true
        // Position and duration start at 0 until the ticker reads real values.
        _state.value = _state.value.copy(
            currentTrack = current,
            positionMs = 0L,
            durationMs = 0L,
        )
        onTrackStarted?.invoke(current)
    }

    fun togglePlayPause() {
        val p = player ?: return
        if (p.isPlaying) p.pause() else p.play()
    }

    fun seekTo(ms: Long) {
        player?.seekTo(ms)
        // State is updated at once rather than waiting up to 400 ms for the ticker, even when no
        // player is connected.
        _state.value = _state.value.copy(positionMs = ms)
    }

    fun skipNext() {
        val s = _state.value
        if (s.queue.isEmpty()) return
        // Shuffle picks any other track of the queue, so it never runs past the end.
        val nextIdx = if (s.shuffle && s.queue.size > 1) (s.queue.indices - s.queueIndex).random() else s.queueIndex + 1
        // Without shuffle, index 3 of a 4-track queue gives 4, which wraps to 0 under ALL; under
        // OFF or ONE nothing new plays.
        if (nextIdx >= s.queue.size) {
            if (s.repeatMode == PlayerRepeatMode.ALL) {
                _state.value = s.copy(queueIndex = 0)
                playCurrent()
            }
            return
        }
        _state.value = s.copy(queueIndex = nextIdx)
        playCurrent()
    }

    fun skipPrevious() {
        val s = _state.value
        if (s.queue.isEmpty()) return
        // More than 3 s into the track restarts it instead of going back; the position may be up
        // to one tick stale.
        if (s.positionMs > 3000L) {
            seekTo(0L)
            return
        }
        // Shuffle is ignored going backwards; the previous index is always one lower.
        val prevIdx = s.queueIndex - 1
        if (prevIdx < 0) {
            if (s.repeatMode == PlayerRepeatMode.ALL) {
                _state.value = s.copy(queueIndex = s.queue.lastIndex)
                playCurrent()
            }
            return
        }
        _state.value = s.copy(queueIndex = prevIdx)
        playCurrent()
    }

    fun toggleShuffle() {
        // Only the flag changes; the queue order stays as it is.
        _state.value = _state.value.copy(shuffle = !_state.value.shuffle)
    }

    fun cycleRepeat() {
        val next = when (_state.value.repeatMode) {
            PlayerRepeatMode.OFF -> PlayerRepeatMode.ALL
            PlayerRepeatMode.ALL -> PlayerRepeatMode.ONE
            PlayerRepeatMode.ONE -> PlayerRepeatMode.OFF
        }
        _state.value = _state.value.copy(repeatMode = next)
    }

    // Names the screens call.
    fun playPause() = togglePlayPause()
    fun skipToNext() = skipNext()
    fun skipToPrevious() = skipPrevious()
    fun cycleRepeatMode() = cycleRepeat()

    fun updateCurrentTrackLiked(liked: Boolean) {
        // Without a current track the call is ignored; queue entries keep their old liked value.
        val current = _state.value.currentTrack ?: return
        _state.value = _state.value.copy(currentTrack = current.copy(liked = liked))
    }

    // ========== 均衡器 API ==========

    fun setEqualizerEnabled(enabled: Boolean) {
        // State changes even without a controller, and init sends it later.
        _eqState.value = _eqState.value.copy(enabled = enabled)
        // 发送 Media3 自定义命令到服务端
        mediaController?.sendCustomCommand(
            androidx.media3.session.SessionCommand(MusicPlaybackService.ACTION_SET_EQ_ENABLED, Bundle.EMPTY),
            Bundle().apply { putBoolean("enabled", enabled) }
        )
    }

    /**
     * Callers that pass no preset are recorded as "custom".
     */
    fun setEqualizerGains(gains: List<Int>, presetId: String = "custom") {
        _eqState.value = _eqState.value.copy(gains = gains, presetId = presetId)
        // 发送 Media3 自定义命令到服务端
        mediaController?.sendCustomCommand(
            androidx.media3.session.SessionCommand(MusicPlaybackService.ACTION_SET_EQ_GAINS, Bundle.EMPTY),
            Bundle().apply { putIntArray("gains", gains.toIntArray()) }
        )
    }

    private fun onTrackEnded() {
        val s = _state.value
        // Repeat ONE replays the same item without calling onTrackStarted again.
        if (s.repeatMode == PlayerRepeatMode.ONE) {
            seekTo(0L)
            player?.play()
            return
        }
        // Under OFF at the queue end, skipNext plays nothing, so playback stays ended.
        skipNext()
    }
}
