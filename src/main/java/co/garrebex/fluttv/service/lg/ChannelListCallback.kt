/*
 * Bridges the launcher's app-list callback to an RxJava emitter. On success it emits one mapped
 * list and then completes; on failure it hands the service's error on.
 */
package co.garrebex.fluttv.service.lg

import co.garrebex.fluttv.service.Channel
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Emits the TV's apps once, as Channels.
 */
class ChannelListCallback(private val emitter: ObservableEmitter<List<Any>>) : Launcher.AppListListener {
    override fun onSuccess(apps: List<Launcher.AppInfo>?) {
        // A null list from the TV emits an empty list.
        emitter.onNext(apps.orEmpty().map { Channel(it.id, it.name, it.iconUrl) })
        emitter.onComplete()
    }

    override fun onError(error: ServiceCommandError?) {
        emitter.onError(error!!)
    }
}
