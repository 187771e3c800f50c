/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (no Firebase artifact is served): one
 * in-memory JSON tree, seeded when first created from the JSON file that the system property
 * obratix.database.seed names, with value listeners that fire on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONTokener;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static final Object NONE = new Object();
    private final List<Listener> listeners = new ArrayList<>();
    private boolean persistenceEnabled;
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            FirebaseDatabase database = new FirebaseDatabase();
            String seed = System.getProperty("obratix.database.seed");
            if (seed != null) {
                try {
                    String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
                    database.root = Values.toJson(new JSONTokener(text).nextValue());
                } catch (Exception e) {
                    throw new DatabaseException("Can't read the seed " + seed + ": " + e, e);
                }
            }
            instance = database;
        }
        return instance;
    }

    /** Like Firebase, this may only be set before the database is used; the tree stays in memory. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        // Nothing here checks when this is called, while Firebase throws a DatabaseException if it
        // is called after the database is used.
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object get(String path) {
        return Values.at(root, path);
    }

    synchronized void set(String path, Object value) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, Values.toJson(value));
        for (Listener l : new ArrayList<>(listeners)) {
            String p = l.query.path;
            if (p.isEmpty() || path.isEmpty() || p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/")) {
                deliver(l);
            }
        }
    }

    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(Values.KEYS);
        if (node instanceof Map) {
            map.putAll(Values.map(node));
        }
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Listener l = new Listener(query, listener, once);
        listeners.add(l);
        deliver(l);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(l -> l.listener == listener && l.query.path.equals(path));
    }

    private void deliver(Listener l) {
        DataSnapshot snapshot = l.query.snapshot();
        if (Objects.equals(snapshot.getValue(), l.last)) {
            return;
        }
        l.last = snapshot.getValue();
        if (l.once) {
            listeners.remove(l);
        }
        post(() -> {
            synchronized (this) {
                if (!l.once && !listeners.contains(l)) {
                    return;
                }
            }
            l.listener.onDataChange(snapshot);
        });
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static final class Listener {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last = NONE;

        Listener(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
