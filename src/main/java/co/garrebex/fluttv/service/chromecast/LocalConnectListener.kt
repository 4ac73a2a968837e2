/*
 * A repository-wide listener that reports a lost connection as an event on deviceEmitter rather
 * than as an error on one stream. Every other connection callback is left empty.
 */
package co.garrebex.fluttv.service.chromecast

import co.garrebex.fluttv.error.DeviceDisconnectedException
import co.garrebex.fluttv.service.toDTODevice
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError

/**
 * Stays on the connected TV: when it is lost, its Device goes to repository.deviceEmitter paired
 * with DeviceDisconnectedException.
 */
class LocalConnectListener(private val repository: ChromeCastRepository) : ConnectableDeviceListener {
    override fun onDeviceReady(device: ConnectableDevice?) {
    }

    /**
     * The loss is sent with onNext, so the stream carrying it stays open for later connections. A
     * null device sends nothing.
     */
    override fun onDeviceDisconnected(device: ConnectableDevice?) {
        device?.let {
            repository.deviceEmitter.onNext(Pair(it.toDTODevice(), DeviceDisconnectedException()))
        }
    }

    override fun onPairingRequired(device: ConnectableDevice?, service: DeviceService?, pairingType: DeviceService.PairingType?) {
    }

    override fun onCapabilityUpdated(device: ConnectableDevice?, added: MutableList<String>?, removed: MutableList<String>?) {
    }

    /**
     * Failures and readiness produce nothing here.
     */
    override fun onConnectionFailed(device: ConnectableDevice?, error: ServiceCommandError?) {
    }
}
