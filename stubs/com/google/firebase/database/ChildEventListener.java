// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), not served by any registry here: a small working in-process replacement, kept in memory and started from seed.json.
package com.google.firebase.database;

/**
 * Told about the children of one node. The stand-in only ever calls onChildAdded and onCancelled.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
