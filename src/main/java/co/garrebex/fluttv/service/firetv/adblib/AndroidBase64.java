package co.garrebex.fluttv.service.firetv.adblib;

import android.util.Base64;

import com.tananaev.adblib.AdbBase64;

/**
 * Encodes bytes as Base64 for AdbLib, which writes and reads the ADB key pair with it.
 */
public class AndroidBase64 implements AdbBase64 {
    @Override
    public String encodeToString(byte[] data) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
