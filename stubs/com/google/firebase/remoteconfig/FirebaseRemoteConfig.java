/* Stand-in for Firebase Remote Config (not served here): it holds the defaults and the activated
 * values of the default FirebaseApp; the server's values are only those a test's own call sets. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves test-set values over defaults, and fetchAndActivate copies them with no network call.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> server = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** Throws, as the real one does, when the default FirebaseApp was not started. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** For tests only: the values the server would send on the next fetch. */
    public void setServerValuesForTest(Map<String, Object> values) {
        server.putAll(values);
    }

    /**
     * Settings are ignored here, unlike Firebase, which applies the fetch interval and timeout.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** Fetches the server's values and makes them active; true when any value changed. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(server);
        active.clear();
        active.putAll(server);
        return Tasks.forResult(changed);
    }

    private Object value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(value(key)));
    }

    public long getLong(String key) {
        Object value = value(key);
        // An unparsable value throws here, whereas Firebase returns 0.
        return value == null ? 0 : Long.parseLong(String.valueOf(value));
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? "" : String.valueOf(value);
    }
}
