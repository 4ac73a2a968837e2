package co.garrebex.fluttv.service

/**
 * Media kinds by MIME type.
 */
enum class MediaType(val type: String) {
    VIDEO("video/mp4")
}
