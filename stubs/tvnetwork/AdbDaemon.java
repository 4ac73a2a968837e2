// Stand-in for the ADB daemon of a Fire TV (devices are not rebuilt here): on the TV's address and
// port 5555 it accepts ADB connections without authentication, opens shell streams, logs each
// command line the shell receives as "adb shell LINE" and "adb close" when the link ends, and
// answers "pm list packages -3 -f" with the TV's "packages" lines from the network file. It answers
// an open stream after a short delay, as a device over a network does.
package tvnetwork;

import android.util.Log;

import org.json.JSONArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class AdbDaemon {
    static final int PORT = 5555;
    private static final long OPEN_DELAY_MS = 100;
    private static final int CNXN = 0x4e584e43, OPEN = 0x4e45504f, OKAY = 0x59414b4f, CLSE = 0x45534c43, WRTE = 0x45545257;

    private final Tv tv;
    private final ServerSocket server;

    AdbDaemon(Tv tv) throws IOException {
        this.tv = tv;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(tv.getAddress()), PORT));
        Thread accepter = new Thread(this::accept, "adbd " + tv.getAddress());
        accepter.setDaemon(true);
        accepter.start();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "adbd session " + tv.getAddress());
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One ADB connection: a header of six little-endian ints, then the payload. */
    private void serve(Socket socket) {
        StringBuilder line = new StringBuilder();
        int localId = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[24];
                in.readFully(header);
                ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int command = fields.getInt();
                int arg0 = fields.getInt();
                fields.getInt();
                byte[] payload = new byte[fields.getInt()];
                in.readFully(payload);
                if (command == CNXN) {
                    tv.receive("adb connect");
                    send(out, CNXN, 0x01000000, 4096, "device::\0".getBytes(StandardCharsets.UTF_8));
                } else if (command == OPEN) {
                    localId++;
                    tv.receive("adb open " + new String(payload, StandardCharsets.UTF_8).replace("\0", ""));
                    // AdbLib starts waiting for this answer only after sending, as over a network.
                    Thread.sleep(OPEN_DELAY_MS);
                    send(out, OKAY, localId, arg0, new byte[0]);
                } else if (command == WRTE) {
                    send(out, OKAY, localId, arg0, new byte[0]);
                    for (char c : new String(payload, StandardCharsets.UTF_8).toCharArray()) {
                        if (c == '\n') {
                            String output = run(line.toString());
                            if (!output.isEmpty()) {
                                send(out, WRTE, localId, arg0, output.getBytes(StandardCharsets.UTF_8));
                            }
                            line.setLength(0);
                        } else if (c != '\0') {
                            line.append(c);
                        }
                    }
                } else if (command == CLSE) {
                    send(out, CLSE, localId, arg0, new byte[0]);
                    return;
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.i("TvNetwork", tv.getName() + ": ADB connection ended: " + e);
        } finally {
            // The client may close its stream or drop the socket first: either ends the link.
            tv.receive("adb close");
        }
    }

    private String run(String command) {
        tv.receive("adb shell " + command);
        StringBuilder output = new StringBuilder();
        if (command.trim().equals("pm list packages -3 -f")) {
            JSONArray packages = tv.getEntry().optJSONArray("packages");
            for (int i = 0; packages != null && i < packages.length(); i++) {
                output.append(packages.optString(i)).append('\n');
            }
        }
        return output.toString();
    }

    private static synchronized void send(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int checksum = 0;
        for (byte b : payload) {
            checksum += b & 0xff;
        }
        ByteBuffer message = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        message.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command).put(payload);
        out.write(message.array());
        out.flush();
    }
}
