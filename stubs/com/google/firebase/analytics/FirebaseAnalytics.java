// Stand-in for Firebase Analytics (com.google.firebase.analytics), not served by any registry here: a pass-through that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * The analytics entry point; it only exists so the app can ask for it.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
