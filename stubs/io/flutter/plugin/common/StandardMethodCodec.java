// Stand-in for the Flutter engine's StandardMethodCodec (the engine is not served): a method call
// travels as [method, arguments], an answer as [true, result] or [false, code, message, details],
// each through StandardMessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private final StandardMessageCodec messageCodec = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return messageCodec.encodeMessage(Arrays.asList(call.method, call.arguments));
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        List<?> call = (List<?>) messageCodec.decodeMessage(message);
        return new MethodCall((String) call.get(0), call.get(1));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return messageCodec.encodeMessage(Arrays.asList(true, result));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return messageCodec.encodeMessage(Arrays.asList(false, code, message, details));
    }

    /** Hands a decoded answer to the result: success or error. */
    public void decodeEnvelope(ByteBuffer envelope, MethodChannel.Result result) {
        List<?> answer = (List<?>) messageCodec.decodeMessage(envelope);
        if ((Boolean) answer.get(0)) {
            result.success(answer.get(1));
        } else {
            result.error((String) answer.get(1), (String) answer.get(2), answer.get(3));
        }
    }
}
