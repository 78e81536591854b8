// Stand-in for com.google.firebase.database.DatabaseError (firebase-database is not served): the
// in-process store never fails, so no error is ever created.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
