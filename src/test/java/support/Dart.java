package support;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.List;

/** The Dart side of a test: calls a method channel and keeps what came back. */
public final class Dart {
    public static final Object NOT_IMPLEMENTED = "not implemented";

    private Dart() {
    }

    /** The answer: the result, Arrays.asList(code, message) for an error, or NOT_IMPLEMENTED. */
    public static Object call(FlutterEngine engine, String channel, String method, Object arguments) {
        Object[] answer = new Object[1];
        new MethodChannel(engine.getDartMessenger(), channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = Arrays.asList(code, message);
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }
}
