/*
 * An Exception whose message defaults to a fixed text about failing to connect.
 */
package co.garrebex.fluttv.error

class ConnectFailedException(override val message: String = "cannot connect to the device") : Exception(message)
