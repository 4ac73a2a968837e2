/*
 * Asks the device launcher for its app list and maps each entry's id, name and icon URL into a
 * Channel. If the list cannot be fetched, the stream errors with the service's error.
 */
package co.garrebex.fluttv.service.roku

import co.garrebex.fluttv.service.Channel
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Emits the TV's apps once, as Channels. Without a Launcher capability, it completes with none.
 */
class ListChannelOnSubscribe(private val repository: RokuRepository) : ObservableOnSubscribe<List<Any>> {
    override fun subscribe(emitter: ObservableEmitter<List<Any>>) {
        repository.deviceLauncher?.getAppList(object : Launcher.AppListListener {
            override fun onSuccess(apps: List<Launcher.AppInfo>?) {
                // A null list from the TV is emitted as an empty list, so a subscriber still sees
                // one onNext before completion.
                emitter.onNext(apps.orEmpty().map { Channel(it.id, it.name, it.iconUrl) })
                emitter.onComplete()
            }

            override fun onError(error: ServiceCommandError?) {
                emitter.onError(error!!)
            }
        }) ?: emitter.onComplete()
    }
}
