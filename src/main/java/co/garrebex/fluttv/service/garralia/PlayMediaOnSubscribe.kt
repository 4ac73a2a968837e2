/*
 * Source for an RxJava Observable that starts one media item on the device's player and reports
 * the outcome through the emitter. On subscribe it first closes any current media unless the item
 * belongs to a playlist. It then builds a MediaInfo and hands it, with the loop flag and the
 * emitter, to PlayMediaCallback.
 */
package co.garrebex.fluttv.service.garralia

import co.garrebex.fluttv.error.PlayMediaException
import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.MediaPlayer
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

internal class PlayMediaOnSubscribe(val repository: GarraliaRepository,
                                private val inPlaylist: Boolean?,
                                private val url: String,
                                private val mimeType: String,
                                private val title: String,
                                private val description: String,
                                private val icon: String,
                                private val loop: Boolean) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // A null inPlaylist counts as false, so the current media is closed first in that case
        // too.
        if (inPlaylist == null || !inPlaylist) {
            repository.performCloseMedia()
            // Blocks the subscribing thread for 500 ms before the new item is started.
            Thread.sleep(500)
        }

        val mediaInfo = MediaInfo.Builder(url, mimeType)
                .setTitle(title)
                .setDescription(description)
                .setIcon(icon).build()
        // With no deviceMediaPlayer nothing is played and the play fails.
        repository.deviceMediaPlayer?.let { player: MediaPlayer ->
            player.playMedia(mediaInfo, loop, PlayMediaCallback(this, emitter))
        } ?: emitter.onError(PlayMediaException())
    }
}
