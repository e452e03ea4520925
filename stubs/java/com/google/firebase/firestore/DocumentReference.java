package com.google.firebase.firestore;

import android.util.Log;

/**
 * Part of the Firestore stand-in (see FirebaseFirestore): set() logs the document it would write.
 */
public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public void set(Object data) {
        Log.i("Firestore", "set " + path + " " + data);
    }
}
