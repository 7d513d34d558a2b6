// Stand-in for Firebase App Indexing (not served): keeps the indexables the app updates, by URL.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;
    private final Map<String, Indexable> index = new LinkedHashMap<>();

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) instance = new FirebaseAppIndex();
        return instance;
    }

    public void update(Indexable... indexables) {
        for (Indexable indexable : indexables) index.put(indexable.getUrl(), indexable);
    }

    public void removeAll() {
        index.clear();
    }
}
