/*
 * A Media subtype that adds audio metadata; album, artist, art and albumArtist may be null.
 */
package garralia.tv.remote.control.service

class Audio( id: String, path: String, fileName: String, type : MediaType,
             val album: String?, val albumID: String, val artist: String?, val art: String?,
             val albumArtist: String?, val duration: Long,
             val title: String): Media(path, fileName, type)
