package co.garrebex.fluttv.service.firetv.adblib;

import android.util.Base64;

import e.e.a.a;

/**
 * Encodes bytes as Base64 for callers that depend on interface a.
 */
public class AndroidBase64 implements a {
    @Override
    public String encodeToString(byte[] data) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
