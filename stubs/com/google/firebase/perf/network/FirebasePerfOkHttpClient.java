// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), not served by any registry here: a pass-through that measures nothing.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Runs OkHttp calls unchanged.
 */
public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
