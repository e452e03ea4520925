package com.google.firebase.firestore;

/**
 * Stand-in for Google's Firestore client, which the registries do not serve. Only the path that
 * the app calls, collection(..).document(..).set(..), is kept; set() writes to android.util.Log.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
