package co.garrebex.fluttv.service;

/**
 * NONE means no error; the other two values give the failure cause.
 */
public enum ConnectionErrorCode {
    NONE,
    PAIRING_REQUIRED,//the device is not authorize
    CONNECT_FAILED,//cannot conect to the device
}
