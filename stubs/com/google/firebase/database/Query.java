/*
 * Stand-in for Firebase Realtime Database's Query (no Firebase artifact is served): a location of
 * the in-memory tree with Firebase's child ordering and limits, read through value listeners.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, String path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, limit);
    }

    /**
     * A count of zero or less (zero means no limit) or a second limit is accepted here; Firebase's
     * Query throws for both.
     */
    public Query limitToFirst(int count) {
        return new Query(database, path, orderBy, count);
    }

    public Query limitToLast(int count) {
        return new Query(database, path, orderBy, -count);
    }

    /** Every location is local, so it is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** Removes the listener from this location, whatever ordering or limit it was added with. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /**
     * Completes at once with the local value; Firebase's get() finishes later, after asking the
     * server.
     */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (value instanceof Map && (orderBy != null || limit != 0)) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(Values.map(value).entrySet());
            if (orderBy != null) {
                entries.sort((a, b) -> {
                    int c = Values.compare(Values.at(a.getValue(), orderBy), Values.at(b.getValue(), orderBy));
                    return c != 0 ? c : Values.KEYS.compare(a.getKey(), b.getKey());
                });
            }
            int size = entries.size();
            int from = limit < 0 ? Math.max(0, size + limit) : 0;
            int to = limit > 0 ? Math.min(limit, size) : size;
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : entries.subList(from, to)) {
                result.put(e.getKey(), e.getValue());
            }
            value = result.isEmpty() ? null : result;
        }
        return new DataSnapshot(getRef(), value);
    }
}
