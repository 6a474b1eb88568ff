// Stand-in for a Firebase Realtime Database error (see FirebaseDatabase); the file-backed tree
// never cancels a listener, so none is made.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
