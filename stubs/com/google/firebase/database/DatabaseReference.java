// Stand-in for the Firebase Realtime Database DatabaseReference (not served by any registry here): a path into the loaded JSON tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** Returns the reference below this one; "a/b" walks down several levels. */
    public DatabaseReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return new DatabaseReference(database, joined.toString());
    }

    /** Accepted and ignored: the stand-in's data is always local. */
    public void keepSynced(boolean keepSynced) {
    }
}
