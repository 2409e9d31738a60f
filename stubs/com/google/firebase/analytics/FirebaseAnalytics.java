// Stand-in for com.google.firebase:firebase-analytics (FirebaseAnalytics), which no registry here
// serves. Only the members the app calls; it records nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context goes unused; the library builds its instance from it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Analytics events are not collected here.
     */
    public void logEvent(String name, Bundle params) {
    }
}
