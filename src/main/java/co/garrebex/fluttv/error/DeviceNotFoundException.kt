/*
 * An exception whose required message is exposed through an overriding message property.
 */
package co.garrebex.fluttv.error

class DeviceNotFoundException(override val message: String) : Exception(message)
