/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry serves:
 * one JSON-like tree in this process, shared by the app and the backend stand-in. Listeners fire
 * at once with the current value and again whenever the value under their path changes; like the
 * real client, callbacks arrive on the Android main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Map<String, Object> root = new HashMap<>();
    private static final List<Object[]> listeners = new ArrayList<>(); // {path, ValueEventListener}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** The value at a path: a Map, Long, Double, String, Boolean, or null (for the backend stand-in and tests). */
    public static synchronized Object valueAt(String path) {
        return copy(get(path));
    }

    /** Empties the tree and drops every listener: a fresh database. */
    public static synchronized void reset() {
        root.clear();
        listeners.clear();
    }

    static synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        DataSnapshot snapshot = new DataSnapshot(copy(get(path)));
        post(() -> listener.onDataChange(snapshot));
    }

    static synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(l -> l[0].equals(path) && l[1] == listener);
    }

    static synchronized void update(String path, Map<String, Object> values) {
        List<Object> before = new ArrayList<>();
        for (Object[] l : listeners) before.add(copy(get((String) l[0])));
        for (Map.Entry<String, Object> e : values.entrySet()) set(path + "/" + e.getKey(), normalize(e.getValue()));
        for (int i = 0; i < before.size(); i++) {
            Object now = copy(get((String) listeners.get(i)[0]));
            ValueEventListener listener = (ValueEventListener) listeners.get(i)[1];
            if (!Objects.equals(before.get(i), now)) post(() -> listener.onDataChange(new DataSnapshot(now)));
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    @SuppressWarnings("unchecked")
    private static Object get(String path) {
        Object node = root;
        for (String k : keys(path)) {
            if (k.isEmpty()) continue;
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(k);
        }
        return node;
    }

    // Writes one value; null deletes it, and parents left empty go too.
    @SuppressWarnings("unchecked")
    private static void set(String path, Object value) {
        String[] keys = keys(path);
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            chain.add(node);
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new HashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
        for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
            chain.get(i).remove(keys[i]);
            node = chain.get(i);
        }
    }

    // Stored as the real database keeps them: whole numbers as Long, others as Double, maps of these.
    @SuppressWarnings("unchecked")
    private static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) v).longValue() : (Object) d;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                Object n = normalize(e.getValue());
                if (n != null) m.put(e.getKey(), n);
            }
            return m.isEmpty() ? null : m;
        }
        throw new IllegalArgumentException("Cannot store " + v.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object v) {
        return v instanceof Map ? normalize(v) : v;
    }
}
