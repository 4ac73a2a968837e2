/*
 * Adapts the Samsung multiscreen video player's callbacks to an OnMediaPlayerListener. It forwards
 * only buffering start, play, pause, streaming start and play-time updates, logs errors and
 * ignores every other event. Each forwarded event is passed on at once with its argument
 * unchanged.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log
import com.samsung.multiscreen.Error
import com.samsung.multiscreen.Player
import com.samsung.multiscreen.VideoPlayer
import org.json.JSONArray
import org.json.JSONObject

/**
 * The wrapped listener is fixed at construction and receives every forwarded event.
 */
class OnVideoPlayerListener(private val mediaPlayerListener : OnMediaPlayerListener) : VideoPlayer.OnVideoPlayerListener {
    override fun onAddToList(item: JSONObject) {

    }

    override fun onApplicationResume() {

    }

    override fun onApplicationSuspend() {

    }

    override fun onBufferingComplete() {

    }

    override fun onBufferingProgress(progress: Int) {

    }

    override fun onBufferingStart() {
        // The start of buffering, not onPlay, is what the wrapped listener receives as onStart.
        mediaPlayerListener.onStart()
    }

    override fun onClearList() {

    }

    override fun onControlStatus(volume: Int, mute: Boolean, repeatMode: Player.RepeatMode) {

    }

    override fun onCurrentPlayTime(position: Int) {
        // The position is passed on as the raw Int from the player, with no unit conversion.
        mediaPlayerListener.onCurrentPlayTime(position)
    }

    override fun onCurrentPlaying(item: JSONObject, playerType: String) {

    }

    override fun onError(playerError: Error) {
        // Errors are only logged under this tag, so the wrapped listener never hears of failures.
        Log.e("OnVideoPlayerListener", playerError.message)
    }

    override fun onForward() {

    }

    override fun onGetList(list: JSONArray) {

    }

    override fun onMute() {

    }

    override fun onNext() {

    }

    override fun onPause() {
        mediaPlayerListener.onPause()
    }

    override fun onPlay() {
        mediaPlayerListener.onPlay()
    }

    override fun onPlayerChange(playerType: String) {

    }

    override fun onPlayerInitialized() {

    }

    override fun onPrevious() {

    }

    override fun onRemoveFromList(item: JSONObject) {


    }

    override fun onRepeat(repeatMode: Player.RepeatMode) {

    }

    override fun onRewind() {

    }

    override fun onStop() {

    }

    override fun onStreamCompleted() {

    }

    override fun onStreamingStarted(duration: Int) {
        // The duration goes through unchanged.
        mediaPlayerListener.onStreamingStarted(duration)
    }

    override fun onUnMute() {

    }

    override fun onVolumeChange(volume: Int) {

    }
}
