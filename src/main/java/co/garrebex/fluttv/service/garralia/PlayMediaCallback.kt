package co.garrebex.fluttv.service.garralia

import android.util.Log
import co.garrebex.fluttv.error.PlayMediaException
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Ends a PlayMediaOnSubscribe's launch: the launch session is kept for closing, then true and
 * completion once the TV plays, PlayMediaException otherwise. Play states come through the
 * repository's play-state subscription.
 */
internal class PlayMediaCallback(
    private val source: PlayMediaOnSubscribe,
    private val emitter: ObservableEmitter<Boolean>
) : MediaPlayer.LaunchListener {
    override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject?) {
        source.repository.launchSession = mediaLaunchObject?.launchSession
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onError(error: ServiceCommandError?) {
        Log.e("GarraliaRepository", "playMedia error: ${error?.message}")
        emitter.onError(PlayMediaException())
    }
}
