/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served by any registry here): there is no config server to fetch from, so the settings are accepted and unused. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        /**
         * A negative value is accepted here, while the real builder throws
         * IllegalArgumentException for it.
         */
        public Builder setFetchTimeoutInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
