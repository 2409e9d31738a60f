// Stand-in for com.google.firebase:firebase-config (FirebaseRemoteConfigSettings), which no
// registry here serves. Only the members the app calls. The stand-in FirebaseRemoteConfig never
// fetches, so no setting has an effect.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
