package co.garrebex.fluttv.service.roku

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Opens YouTube on the TV at the video and start time given. Without a Launcher capability, it
 * emits nothing.
 */
class OpenYoutubeOnSubscribe(
    private val repository: RokuRepository,
    private val contentId: String?,
    private val startTime: Float
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.deviceLauncher?.launchYouTube(contentId, startTime, OpenBrowserResponseListener(emitter))
    }
}
