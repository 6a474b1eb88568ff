// Stand-in for a Firebase Realtime Database reference (see FirebaseDatabase): a path in the JSON
// tree; a value listener gets the node at that path on the main looper, as Firebase delivers it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final Set<ValueEventListener> removed = new HashSet<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, "");
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        JsonElement node = database.root;
        String key = null;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            key = part;
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(key, node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!removed.contains(listener)) listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        removed.add(listener);
    }
}
