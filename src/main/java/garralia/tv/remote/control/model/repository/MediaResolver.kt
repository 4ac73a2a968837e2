/*
 * Every property read runs a fresh ContentResolver query, so nothing is cached between calls.
 * Photos and videos go through albums, which groups rows by parent folder. Audio comes from its
 * own query, with one extra album-art query per track through getAudioAlbumArtImage. A query that
 * returns no cursor yields an empty list, or null for album art.
 */
package garralia.tv.remote.control.model.repository

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import garralia.tv.remote.control.service.Album
import garralia.tv.remote.control.service.Audio
import garralia.tv.remote.control.service.Media
import garralia.tv.remote.control.service.MediaType
import java.io.File
import java.util.ArrayList

/**
 * Reads photos, videos, audio tracks and album art from the device's media store.
 */
class MediaResolver(private val context: Context) {

    /** The photos, one album per folder. */
    val albumPhoto: List<Album>
        get() = albums(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaType.Photo)

    /** The videos, one album per folder. */
    val albumVideo: List<Album>
        get() = albums(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaType.Video)

    /** The music tracks. */
    val albumAudio: List<Audio>
        get() {
            val tracks = ArrayList<Audio>()
            // Columns are read by index below, so this order fixes which field each getString and
            // getLong reads; reordering it shifts the Audio fields.
            val projection = arrayOf(
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TITLE
            )
            // Rows whose IS_MUSIC is 0 are left out; any other value passes.
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                "${MediaStore.Audio.Media.IS_MUSIC} != ?", arrayOf("0"), null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Read as a long for the art lookup, then handed to Audio as a string.
                    val albumId = cursor.getLong(4)
                    tracks.add(
                        Audio(
                            cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            MediaType.Audio, cursor.getString(3), albumId.toString(),
                            cursor.getString(5), getAudioAlbumArtImage(albumId), cursor.getString(6),
                            cursor.getLong(7), cursor.getString(8)
                        )
                    )
                }
            }
            return tracks
        }

    /** The path of the album's art; null where the album has none. */
    fun getAudioAlbumArtImage(albumId: Long): String? {
        // Filters by album _ID and takes ALBUM_ART from the first row; no row, or no cursor, gives
        // null.
        context.contentResolver.query(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Albums.ALBUM_ART),
            "${MediaStore.Audio.Albums._ID} = ?", arrayOf(albumId.toString()), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(0)
            }
        }
        return null
    }

    private fun albums(uri: Uri, type: MediaType): List<Album> {
        // LinkedHashMap keeps the albums in the order their first item appears in the cursor.
        val albums = LinkedHashMap<String, Album>()
        val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(0)
                // For example, /storage/DCIM/Camera/a.jpg has parent /storage/DCIM/Camera, so it
                // joins the album named Camera keyed by that path.
                val folder = File(path).parentFile
                val album = albums.getOrPut(folder.path) { Album(folder.name, folder.path, ArrayList()) }
                album.listMedia.add(Media(path, cursor.getString(1), type))
            }
        }
        // The album values are copied into a new list, so callers do not hold the map's view.
        return ArrayList(albums.values)
    }
}
