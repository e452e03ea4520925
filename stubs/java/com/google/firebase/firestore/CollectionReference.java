package com.google.firebase.firestore;

/**
 * Part of the Firestore stand-in (see FirebaseFirestore): a collection path.
 */
public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }
}
