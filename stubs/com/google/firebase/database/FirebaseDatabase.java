// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), not served by any registry here: a small working in-process replacement, kept in memory and started from seed.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * The one database of the process: a tree of maps in key order, read from seed.json beside this
 * class at first use. Listener calls are posted to the main thread.
 */
@SuppressWarnings("unchecked")
public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> root = new TreeMap<>();
    private final List<ChildListener> childListeners = new ArrayList<>();
    private final Set<String> refused = new HashSet<>();
    private final Random random = new Random();
    private String lastKey = "";

    private FirebaseDatabase() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("seed.json");
        if (in != null) {
            Map<?, ?> seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
            if (seed != null) root.putAll((Map<String, Object>) copy(seed));
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /** Deep copy with every map turned into a TreeMap, so children stay in key order. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return out;
    }

    /** A copy of the value at path, or null when there is none. */
    synchronized Object read(String[] path) {
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(name);
        }
        return copy(node);
    }

    /** Replaces the value at path (removes it when null), creating the maps above it. */
    synchronized void write(String[] path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = node.get(path[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(path[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(path[path.length - 1]);
        else node.put(path[path.length - 1], copy(value));
    }

    /** A key built from the clock, made to sort after every key pushed or already under parent. */
    synchronized String pushKey(String[] parent) {
        Object node = read(parent);
        String floor = lastKey;
        if (node instanceof TreeMap && !((TreeMap<?, ?>) node).isEmpty()) {
            String last = (String) ((TreeMap<?, ?>) node).lastKey();
            if (last.compareTo(floor) > 0) floor = last;
        }
        long now = System.currentTimeMillis();
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (now >>> (6 * i)) & 63));
        for (int i = 0; i < 12; i++) key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        if (key.toString().compareTo(floor) <= 0) {
            // Clock behind, or same millisecond: bump the last character of floor that can go up.
            key = new StringBuilder(floor);
            int i = key.length() - 1;
            while (i >= 0 && (PUSH_CHARS.indexOf(key.charAt(i)) < 0 || key.charAt(i) == 'z')) i--;
            if (i < 0) key.append('-');
            else key.setCharAt(i, PUSH_CHARS.charAt(PUSH_CHARS.indexOf(key.charAt(i)) + 1));
        }
        lastKey = key.toString();
        return lastKey;
    }

    synchronized void addChildListener(ChildListener listener) {
        childListeners.add(listener);
        handler.post(listener::deliver);
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        childListeners.removeIf(c -> c.listener == listener);
    }

    /**
     * Refuses reads of path and below, as the server's security rules would: listeners there are
     * cancelled with "Permission denied". Nothing in the app calls it; tests do.
     */
    public synchronized void refuseReads(String path) {
        refused.add(path.replaceAll("^/+|/+$", ""));
    }

    synchronized boolean isRefused(String[] path) {
        String joined = String.join("/", path) + "/";
        for (String r : refused) if (joined.startsWith(r + "/")) return true;
        return false;
    }

    /** After a write, lets every child listener look for children it has not yet reported. */
    synchronized void changed() {
        for (ChildListener listener : childListeners) handler.post(listener::deliver);
    }

    /** A ChildEventListener on one node, remembering which children it was told about. */
    static class ChildListener {
        private final FirebaseDatabase db;
        private final String[] path;
        private final int limit;
        private final ChildEventListener listener;
        private final Set<String> seen = new HashSet<>();
        private boolean started;

        ChildListener(FirebaseDatabase db, String[] path, int limit, ChildEventListener listener) {
            this.db = db;
            this.path = path;
            this.limit = limit;
            this.listener = listener;
        }

        /** Runs on the main thread: first the newest limit children, later only new ones. */
        void deliver() {
            if (!db.childListeners.contains(this)) return;
            if (db.isRefused(path)) {
                db.childListeners.remove(this);
                listener.onCancelled(new DatabaseError("Permission denied"));
                return;
            }
            Object node = db.read(path);
            if (!(node instanceof Map)) return;
            List<String> keys = new ArrayList<>(((Map<String, Object>) node).keySet());
            int from = 0;
            if (!started) {
                started = true;
                from = Math.max(0, keys.size() - limit);
                seen.addAll(keys.subList(0, from));
            }
            String previous = null;
            for (String key : keys.subList(from, keys.size())) {
                if (seen.add(key)) listener.onChildAdded(new DataSnapshot(key, ((Map<?, ?>) node).get(key)), previous);
                previous = key;
            }
        }
    }
}
