package app.core.sdk.api;

/**
 * What a plug-in factory creates and the registry store holds; the store hands plug-ins out by the
 * types they implement.
 */
public interface Plugin {
}
