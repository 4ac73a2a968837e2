/*
 * An Exception whose message defaults to a fixed text about required pairing.
 */
package co.garrebex.fluttv.error

class PairingRequiredException(override val message: String = "the device asks for pairing") : Exception(message)
