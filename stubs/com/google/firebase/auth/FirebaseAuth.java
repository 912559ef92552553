// Stand-in for Firebase Authentication (com.google.firebase.auth), not served by any registry here: a plain anonymous sign-in kept in memory, with no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The one sign-in state of the process. Anonymous sign-in always succeeds at once.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null before sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as a new user with a random uid (an anonymous user already signed in
     * is kept, as the real client does), tells the listeners and returns a completed task.
     */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        List<AuthStateListener> toTell;
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
            }
            user = currentUser;
            toTell = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : toTell) listener.onAuthStateChanged(this);
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult(user));
        return source.getTask();
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Told when a user signs in. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
