/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-process tree of
 * FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public void updateChildren(Map<String, Object> update) {
        FirebaseDatabase.update(path, update);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        FirebaseDatabase.update(path, update);
        // Always passes a null error; the real client passes a DatabaseError when the write fails.
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
