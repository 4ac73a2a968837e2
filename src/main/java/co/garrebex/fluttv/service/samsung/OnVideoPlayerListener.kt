package co.garrebex.fluttv.service.samsung

import android.util.Log
import app.service.f_2
import app.service.j_2
import app.service.q_2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only buffering start, play time, pause, play, streaming start and errors are acted on; every
 * other callback is left empty, so those events never reach mediaPlayerListener.
 */
class OnVideoPlayerListener(private val mediaPlayerListener : OnMediaPlayerListener) : q_2.a {
    override fun onAddToList(jsonObject: JSONObject) {

    }

    override fun onApplicationResume() {

    }

    override fun onApplicationSuspend() {

    }

    override fun onBufferingComplete() {

    }

    override fun onBufferingProgress(i: Int) {

    }

    /**
     * The start signal fires when buffering begins, not when playback actually starts.
     */
    override fun onBufferingStart() {
        mediaPlayerListener.onStart()
    }

    override fun onClearList() {

    }

    override fun onControlStatus(i: Int, b: Boolean, repeatMode: j_2.l_2) {

    }

    override fun onCurrentPlayTime(i: Int) {
        mediaPlayerListener.onCurrentPlayTime(i)
    }

    override fun onCurrentPlaying(jsonObject: JSONObject, s: String) {

    }

    /**
     * Errors are only logged; mediaPlayerListener is not told about them.
     */
    override fun onError(playerError: f_2) {
        Log.e("OnVideoPlayerListener", playerError.h())
    }

    override fun onForward() {

    }

    override fun onGetList(jsonArray: JSONArray) {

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

    override fun onPlayerChange(s: String) {

    }

    override fun onPlayerInitialized() {

    }

    override fun onPrevious() {

    }

    override fun onRemoveFromList(jsonObject: JSONObject) {


    }

    override fun onRepeat(repeatMode: j_2.l_2) {

    }

    override fun onRewind() {

    }

    override fun onStop() {

    }

    override fun onStreamCompleted() {

    }

    /**
     * The value is passed through unchanged.
     */
    override fun onStreamingStarted(i: Int) {
        mediaPlayerListener.onStreamingStarted(i)
    }

    override fun onUnMute() {

    }

    override fun onVolumeChange(i: Int) {

    }
}
