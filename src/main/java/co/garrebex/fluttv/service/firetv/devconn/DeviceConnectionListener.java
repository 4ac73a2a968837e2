/*
 * Callbacks that a DeviceConnection reports into: whether connecting succeeded or failed, whether
 * the stream failed or closed, and incoming bytes passed as a buffer, offset and size; the
 * listener also supplies the AdbCrypto keys for that connection.
 */
package co.garrebex.fluttv.service.firetv.devconn;

import com.tananaev.adblib.AdbCrypto;

public interface DeviceConnectionListener {

    void notifyConnectionEstablished(DeviceConnection connection);
    void notifyConnectionFailed(DeviceConnection connection, Exception e);
    void notifyStreamFailed(DeviceConnection connection, Exception e);
    void notifyStreamClosed(DeviceConnection connection);
    void receivedData(DeviceConnection connection, byte[] buf, int offs, int size);
    AdbCrypto loadAdbCrypto(DeviceConnection connection);

}
