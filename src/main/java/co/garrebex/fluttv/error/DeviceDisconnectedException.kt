/*
 * An Exception whose message defaults to a fixed text about a lost device.
 */
package co.garrebex.fluttv.error

class DeviceDisconnectedException(override val message: String = "the device was disconnected") : Exception(message)
