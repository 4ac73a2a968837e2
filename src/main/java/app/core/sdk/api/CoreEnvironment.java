package app.core.sdk.api;

import android.content.Context;

/**
 * The process-wide environment: the application context that settings are read from.
 */
public class CoreEnvironment {
    private static final CoreEnvironment instance = new CoreEnvironment();

    private Context context;

    public static CoreEnvironment getInstance() {
        return instance;
    }

    /** Keeps the application context of the given one. */
    public static void initialize(Context context) {
        instance.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
