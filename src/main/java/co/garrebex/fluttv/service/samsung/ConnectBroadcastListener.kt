/*
 * Reacts to the Samsung socket's connect handshake by sending one ms.channel.emit message. The
 * message asks the TV to launch org.tizen.browser with the URL as metaTag, and the socket is
 * closed afterwards. On an error the listener logs it and also closes the socket.
 */
package co.garrebex.fluttv.service.samsung

import android.util.Log

import java.util.concurrent.atomic.AtomicReference

import tech.gusavila92.websocketclient.WebSocketClient

class ConnectBroadcastListener(
    private val socket: AtomicReference<WebSocketClient?>,
    private val url: String
) : SamsungRepository.SocketListener {
    override fun onError(exception: Exception?) {
        Log.e("SamsungRepository", "connectBroadcast : ${exception?.message}", exception)
        socket.get()?.close()
    }

    override fun onSuccess() {
        val json =
            "{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.apps.launch\", \"to\":\"host\", " +
                    "\"data\":{\"appId\":\"org.tizen.browser\",\"action_type\":\"NATIVE_LAUNCH\",\"metaTag\":\"$url\"}}}"
        // The socket is read from the AtomicReference at each use, so if it holds null, nothing is
        // sent or closed.
        socket.get()?.send(json)
        socket.get()?.close()
    }
}
