package core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import crash.CrashReporter;

/**
 * Holds the app's long-lived components, one for each class; initialize registers them once.
 */
public final class ServiceHub {

    /**
     * Null until initialize has run.
     */
    private static ServiceHub instance;

    private final Map<Class<?>, Object> components = new HashMap<>();

    private ServiceHub() {
        // CrashReporter is the only component registered.
        components.put(CrashReporter.class, new CrashReporter());
    }

    /**
     * Synchronized so that concurrent first calls still make one hub; later calls keep it.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ServiceHub();
        }
    }

    /**
     * Returns null before initialize.
     */
    public static ServiceHub getInstance() {
        return instance;
    }

    /**
     * Lookup is by exact class. An unregistered class, or a supertype of one, gives null.
     */
    public <T> T get(Class<T> type) {
        return type.cast(components.get(type));
    }
}
