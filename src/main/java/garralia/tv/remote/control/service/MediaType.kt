package garralia.tv.remote.control.service

/**
 * The kinds of media the device's media store holds.
 */
enum class MediaType {
    Photo, Video, Audio
}
