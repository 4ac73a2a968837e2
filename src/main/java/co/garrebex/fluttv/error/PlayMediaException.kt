/*
 * An Exception whose message defaults to a fixed text about unplayable media.
 */
package co.garrebex.fluttv.error

class PlayMediaException(override val message: String = "the device cannot play the media") : Exception(message)
