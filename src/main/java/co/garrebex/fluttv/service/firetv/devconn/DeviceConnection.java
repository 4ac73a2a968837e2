/*
 * Runs an ADB shell over TCP on two threads. The writer thread connects and then drains
 * commandQueue into the shell stream. The reader thread starts once the shell is open and forwards
 * each chunk read to the listener. The volatile closed flag is shared by both threads and close().
 * Each failure path checks it first, so a connection that is already closed is not reported again
 * as failed. Commands queued before startConnect are kept and written once the shell opens.
 */
package co.garrebex.fluttv.service.firetv.devconn;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An ADB shell on a device. startConnect() connects on a thread of its own with the listener's key
 * pair and opens the shell; queued command lines are then written to it in order, and what the
 * shell prints is handed to the listener as it arrives.
 */
public class DeviceConnection implements Closeable {
    /**
     * Bounds only the TCP connect. The ADB handshake and shell opening have no timeout here.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final DeviceConnectionListener listener;
    private final String host;
    private final int port;
    /**
     * Unbounded, so queueCommand never blocks and works before the connection exists.
     */
    private final LinkedBlockingQueue<String> commandQueue = new LinkedBlockingQueue<String>();
    private volatile boolean closed;
    /**
     * Stays null until run() reaches it. closeQuietly checks for null, so it works after a failure
     * at any step.
     */
    private AdbConnection connection;
    private AdbStream shellStream;
    private Thread writer;

    public DeviceConnection(DeviceConnectionListener listener, String host, int port) {
        this.listener = listener;
        this.host = host;
        this.port = port;
    }

    public boolean isClosed() {
        return closed;
    }

    public void queueCommand(String command) {
        commandQueue.add(command);
    }

    public void startConnect() {
        writer = new Thread(this::run, "DeviceConnection " + host);
        writer.start();
    }

    private void run() {
        try {
            // A missing key pair is turned into an IOException so it ends through the same
            // handling as a socket error.
            AdbCrypto crypto = listener.loadAdbCrypto(this);
            if (crypto == null) {
                throw new IOException("No ADB key pair");
            }
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            connection = AdbConnection.create(socket, crypto);
            connection.connect();
            shellStream = connection.open("shell:");
        } catch (IOException | InterruptedException e) {
            // If close() ran while connecting, closed is already set and notifyStreamClosed has
            // been sent, so no failure is reported.
            if (!closed) {
                closed = true;
                closeQuietly();
                listener.notifyConnectionFailed(this, e);
            }
            return;
        }
        // Sent only once the shell stream is open. The reader starts after it, so no data arrives
        // before this notification.
        listener.notifyConnectionEstablished(this);
        new Thread(this::read, "DeviceConnection reader " + host).start();
        try {
            while (!closed) {
                // take() blocks until a command arrives, and close() interrupts this thread to
                // break out of it. Strings are written as given, with nothing appended.
                shellStream.write(commandQueue.take());
            }
        } catch (IOException | InterruptedException e) {
            // The shell is gone: the reader reports it.
        }
    }

    /**
     * Each chunk goes to the listener whole, with offset 0. When close() makes a blocked read
     * fail, closed is already set, so no stream failure is reported.
     */
    private void read() {
        try {
            while (!closed) {
                byte[] data = shellStream.read();
                listener.receivedData(this, data, 0, data.length);
            }
        } catch (IOException | InterruptedException e) {
            if (!closed) {
                closed = true;
                closeQuietly();
                listener.notifyStreamFailed(this, e);
            }
        }
    }

    private void closeQuietly() {
        try {
            if (shellStream != null) {
                shellStream.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    @Override
    public void close() {
        // Repeated calls, and calls after a failure, do nothing.
        if (closed) {
            return;
        }
        closed = true;
        if (writer != null) {
            // Wakes the writer if it is blocked in take().
            writer.interrupt();
        }
        closeQuietly();
        // Reported even when connecting never finished.
        listener.notifyStreamClosed(this);
    }
}
