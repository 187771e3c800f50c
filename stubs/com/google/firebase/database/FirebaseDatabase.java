/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (no Firebase artifact is served):
 * only the members the app calls.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private boolean persistenceEnabled;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Like Firebase, this may only be set before the database is used; the tree stays in memory. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }
}
