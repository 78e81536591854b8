// Stand-in for com.google.firebase.database.Query (firebase-database is not served): a read of
// one path of the in-process tree, delivered on the main thread like the real client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(database.snapshot(path)));
    }
}
