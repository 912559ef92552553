// Stand-in for Firebase Authentication (com.google.firebase.auth), not served by any registry here: a plain anonymous sign-in kept in memory, with no server.
package com.google.firebase.auth;

/**
 * The outcome of a successful sign-in.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
