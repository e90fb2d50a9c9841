/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), the game's online
 * database, which is not served here: an in-process tree of values that keeps what is written and
 * answers queries and value listeners from it, on the main thread; a listener hears again when
 * its query's result changes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Values live in memory only; kept for the callers' setup. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.split("/"));
    }

    synchronized void notifyListeners() {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            post(registration);
        }
    }

    void post(final Query.Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(registration)) {
                    registration.query.deliver(registration);
                }
            }
        });
    }
}
