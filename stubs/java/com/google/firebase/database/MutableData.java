// Stand-in for com.google.firebase.database.MutableData (firebase-database is not served): only
// handed to Transaction.success, so it carries nothing.
package com.google.firebase.database;

public class MutableData {
    MutableData() {
    }
}
