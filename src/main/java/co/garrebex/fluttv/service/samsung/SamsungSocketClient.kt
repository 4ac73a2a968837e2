/*
 * WebSocket client that tells a SocketListener when the connection is usable or broken. Success is
 * signalled only by a text frame containing ms.channel.connect, not by onOpen. Any exception goes
 * to onError, and all other events are ignored.
 */
package co.garrebex.fluttv.service.samsung

import java.net.URI

import tech.gusavila92.websocketclient.WebSocketClient

internal class SamsungSocketClient(
    private val listener: SamsungRepository.SocketListener,
    private val ip: String,
    uri: URI?
) : WebSocketClient(uri) {

    override fun onOpen() {
    }

    override fun onTextReceived(message: String?) {
        if (message?.contains("ms.channel.connect") == true) {
            listener.onSuccess()
        }
    }

    override fun onBinaryReceived(data: ByteArray?) {
    }

    override fun onPingReceived(data: ByteArray?) {
    }

    override fun onPongReceived(data: ByteArray?) {
    }

    override fun onException(e: Exception?) {
        listener.onError(e)
    }

    override fun onCloseReceived() {
    }
}
