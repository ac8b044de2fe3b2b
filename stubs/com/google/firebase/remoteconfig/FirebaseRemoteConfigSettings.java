/* Stand-in for Firebase Remote Config (not served here): it holds the defaults and the activated
 * values of the default FirebaseApp; the server's values are only those a test's own call sets. */
package com.google.firebase.remoteconfig;

/**
 * The builder's setters ignore their values, so the built settings hold nothing.
 */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
