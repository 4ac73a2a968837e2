// Stand-in for the Flutter engine's StandardMessageCodec (the engine is not served): a binary
// codec for null, booleans, numbers, strings, byte arrays, lists and maps. Subclasses (Pigeon's
// codecs) add their own types with tags from 128 up through writeValue / readValueOfType.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * From DOUBLE on, the tags differ from Flutter's codec, which numbers doubles 6, strings 7,
     * byte arrays 8, lists 12 and maps 13 and also has typed-array tags, so these bytes are not
     * Flutter's wire format.
     */
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 5,
            STRING = 6, BYTES = 7, LIST = 8, MAP = 9;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeValue(stream, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.toByteArray());
        buffer.flip();
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Flutter's codec uses the platform's native byte order, little-endian on Android; this
        // stub reads and writes big-endian throughout.
        message.order(ByteOrder.BIG_ENDIAN);
        Object value = readValue(message);
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            writeBytes(stream, ByteBuffer.allocate(4).putInt(((Number) value).intValue()));
        } else if (value instanceof Long) {
            stream.write(LONG);
            writeBytes(stream, ByteBuffer.allocate(8).putLong((Long) value));
        } else if (value instanceof Float || value instanceof Double) {
            stream.write(DOUBLE);
            // Unlike Flutter's codec, no padding aligns a double to eight bytes here.
            writeBytes(stream, ByteBuffer.allocate(8).putDouble(((Number) value).doubleValue()));
        } else if (value instanceof CharSequence) {
            stream.write(STRING);
            writeBlob(stream, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(BYTES);
            writeBlob(stream, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            writeBytes(stream, ByteBuffer.allocate(4).putInt(list.size()));
            for (Object item : list) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeBytes(stream, ByteBuffer.allocate(4).putInt(map.size()));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value + " of " + value.getClass());
        }
    }

    protected Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return readValueOfType(buffer.get(), buffer);
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case DOUBLE:
                return buffer.getDouble();
            case STRING:
                return new String(readBlob(buffer), StandardCharsets.UTF_8);
            case BYTES:
                return readBlob(buffer);
            case LIST: {
                int size = buffer.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = buffer.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeBytes(ByteArrayOutputStream stream, ByteBuffer bytes) {
        stream.write(bytes.array(), 0, bytes.capacity());
    }

    private static void writeBlob(ByteArrayOutputStream stream, byte[] bytes) {
        // Every length and count takes a fixed four bytes here, while Flutter's codec writes sizes
        // below 254 in one byte and larger ones as a marker plus two or four bytes.
        writeBytes(stream, ByteBuffer.allocate(4).putInt(bytes.length));
        stream.write(bytes, 0, bytes.length);
    }

    private static byte[] readBlob(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }
}
