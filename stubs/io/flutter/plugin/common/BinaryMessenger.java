// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): the members the
// plug-ins call. FlutterEngine in this folder holds the in-process implementation.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        /** A null reply means that nobody handled the message. */
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
