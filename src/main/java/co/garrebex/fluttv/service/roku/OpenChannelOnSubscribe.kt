package co.garrebex.fluttv.service.roku

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Launches the TV's app of the given id. Without a Launcher capability, it emits nothing.
 */
class OpenChannelOnSubscribe(private val repository: RokuRepository, private val channelID: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.deviceLauncher?.launchApp(channelID, OpenBrowserResponseListener(emitter))
    }
}
