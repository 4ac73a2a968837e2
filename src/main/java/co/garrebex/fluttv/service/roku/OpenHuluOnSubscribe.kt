package co.garrebex.fluttv.service.roku

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Opens Hulu on the TV at the content given. Without a Launcher capability, it emits nothing.
 */
class OpenHuluOnSubscribe(private val repository: RokuRepository, private val contentId: String?) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.deviceLauncher?.launchHulu(contentId, OpenBrowserResponseListener(emitter))
    }
}
