package co.garrebex.fluttv.service.samsung

/**
 * What the TV's video player reports, as OnVideoPlayerListener hands it on.
 */
interface OnMediaPlayerListener {
    fun onStart()

    fun onPlay()

    fun onPause()

    fun onCurrentPlayTime(position: Int)

    fun onStreamingStarted(duration: Int)
}
