// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), not served by any registry here: a small working in-process replacement, kept in memory and started from seed.json.
package com.google.firebase.database;

/**
 * A view of one node, optionally only its newest children (limitToLast). Listeners are called
 * later, on the main thread.
 */
public class Query {
    final FirebaseDatabase db;
    final String[] path;
    private final int limit;

    Query(FirebaseDatabase db, String[] path, int limit) {
        this.db = db;
        this.path = path;
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, limit);
    }

    /** Reports the newest children in key order, then each child added later. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addChildListener(new FirebaseDatabase.ChildListener(db, path, limit, listener));
        return listener;
    }

    /** Stops the calls to a listener that addChildEventListener registered. */
    public void removeEventListener(ChildEventListener listener) {
        db.removeChildListener(listener);
    }

    /**
     * Calls onDataChange once with the node as it is then (no children when it is empty), or
     * onCancelled when reads there are refused.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.handler.post(() -> {
            if (db.isRefused(path)) listener.onCancelled(new DatabaseError("Permission denied"));
            else listener.onDataChange(new DataSnapshot(path.length == 0 ? null : path[path.length - 1], db.read(path)));
        });
    }
}
