/*
 * Implements FileService by passing every query to one MediaResolver built from the given Context;
 * photo and video requests return its album lists.
 */
package garralia.tv.remote.control.service

import android.content.Context

import garralia.tv.remote.control.model.repository.MediaResolver

class FileHandler(context: Context) : FileService(){
    private val mediaResolver = MediaResolver(context)
    override fun getMedia(mediaType: MediaType): List<Album>{
        // Audio and any other type get an empty list here, because audio is served by getAudio
        // instead.
        return when(mediaType){
            MediaType.Photo ->
                mediaResolver.albumPhoto
            MediaType.Video ->
                mediaResolver.albumVideo
            else ->
                listOf()
        }
    }

    override fun getAudio(): List<Audio> = mediaResolver.albumAudio
    override fun getAudioAlbumArtImage(albumId: Long): String? = mediaResolver.getAudioAlbumArtImage(albumId)
}
