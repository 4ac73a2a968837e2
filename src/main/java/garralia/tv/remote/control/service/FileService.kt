/*
 * Declares the media query contract and hands out one lazily created FileHandler that the whole
 * process shares.
 */
package garralia.tv.remote.control.service

import android.content.Context

abstract class FileService {
    abstract fun getMedia(mediaType: MediaType): List<Album>
    abstract fun getAudio(): List<Audio>
    abstract fun getAudioAlbumArtImage(albumId: Long): String?

    companion object {
        private var instance: FileService? = null
        fun getInstance(context: Context): FileService{
            // Only the first caller's Context builds the handler; any later Context is ignored.
            if(instance == null)
                instance = FileHandler(context)
            return instance!!
        }
    }



}
