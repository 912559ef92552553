// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), not served by any registry here: a small working in-process replacement, kept in memory and started from seed.json.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Map;

/**
 * A place in the tree, named by its path from the root.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String[] path) {
        super(db, path, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, join(path, pathString));
    }

    /** A child with a new key that sorts after every key pushed before or already there. */
    public DatabaseReference push() {
        return child(db.pushKey(path));
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Stores each value at its path below this one (null removes it), then tells listeners. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            String[] target = join(path, e.getKey());
            if (target.length > 0) db.write(target, e.getValue());
        }
        db.changed();
        return Tasks.forResult(null);
    }

    /** Throws, as the real client does, for a path holding '.', '#', '$', '[' or ']'. */
    private static String[] join(String[] base, String relative) {
        if (relative.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid Firebase Database path: " + relative);
        }
        String[] parts = Arrays.stream(relative.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String[] out = Arrays.copyOf(base, base.length + parts.length);
        System.arraycopy(parts, 0, out, base.length, parts.length);
        return out;
    }
}
