package app.core.sdk.service;

/**
 * The settings of the service: the salt that keys made from network names are hashed with.
 */
public class ServiceSettings {
    private final String salt;

    public ServiceSettings(String salt) {
        this.salt = salt;
    }

    public String getSalt() {
        return salt;
    }
}
