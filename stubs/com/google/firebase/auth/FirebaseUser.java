// Stand-in for Firebase Authentication (com.google.firebase.auth), not served by any registry here: a plain anonymous sign-in kept in memory, with no server.
package com.google.firebase.auth;

/**
 * A signed-in user, known only by its uid.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
