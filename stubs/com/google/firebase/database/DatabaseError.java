// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), not served by any registry here: a small working in-process replacement, kept in memory and started from seed.json.
package com.google.firebase.database;

/**
 * Why a listener was cancelled: the stand-in cancels only reads that refuseReads refused.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
