// Stand-in for the tech.gusavila92 WebSocket client (not served): the members the plug-in calls,
// handing the work on to Java-WebSocket. The stand-in TVs speak plain WebSocket, so a wss:// URI is
// connected without TLS and the socket factory given is kept unused.
package tech.gusavila92.websocketclient;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLSocketFactory;

public abstract class WebSocketClient {
    private final org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri) {
        client = new org.java_websocket.client.WebSocketClient(plain(uri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(String message) {
                onTextReceived(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                onBinaryReceived(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                onCloseReceived();
            }

            @Override
            public void onError(Exception ex) {
                onException(ex);
            }
        };
    }

    private static URI plain(URI uri) {
        try {
            return "wss".equals(uri.getScheme())
                    ? new URI("ws", uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), null)
                    : uri;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    /**
     * This stub never calls onPingReceived or onPongReceived, because Java-WebSocket answers pings
     * on its own, whereas the library calls them for each ping and pong frame it gets.
     */
    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    public void setSSLSocketFactory(SSLSocketFactory factory) {
    }

    public void connect() {
        client.connect();
    }

    public void send(String message) {
        client.send(message);
    }

    /** Closes once what was sent has gone out. */
    public void close() {
        try {
            for (int i = 0; i < 100 && client.getConnection().hasBufferedData(); i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        client.close();
    }

    public void disconnect() {
        close();
    }
}
