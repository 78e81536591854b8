// Stand-in for com.google.firebase.database.Transaction (firebase-database is not served).
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private Result() {
        }
    }

    /**
     * resultData is ignored; the real one commits it.
     */
    public static Result success(MutableData resultData) {
        return new Result();
    }
}
