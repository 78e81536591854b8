// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served):
// a path in the in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }

    // MutableData has no setter here, so a successful transaction commits the data unchanged.
    public void runTransaction(final Transaction.Handler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            handler.doTransaction(new MutableData());
            handler.onComplete(null, true, database.snapshot(path));
        });
    }
}
