package co.garrebex.fluttv.service.firetv.console;

import java.nio.charset.StandardCharsets;

/**
 * The output of a shell, up to a capacity in bytes: once full, the oldest output makes room.
 */
public class ConsoleBuffer {
    private final byte[] buffer;
    private int length;

    public ConsoleBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void append(byte[] data, int offset, int size) {
        if (size >= buffer.length) {
            System.arraycopy(data, offset + size - buffer.length, buffer, 0, buffer.length);
            length = buffer.length;
            return;
        }
        int overflow = length + size - buffer.length;
        if (overflow > 0) {
            System.arraycopy(buffer, overflow, buffer, 0, length - overflow);
            length -= overflow;
        }
        System.arraycopy(data, offset, buffer, length, size);
        length += size;
    }

    /** The output kept so far, as text. */
    public synchronized String update() {
        return new String(buffer, 0, length, StandardCharsets.UTF_8);
    }
}
