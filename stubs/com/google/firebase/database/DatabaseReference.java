/*
 * Stand-in for a Realtime Database reference (com.google.firebase.database): a path in the
 * in-process tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return path[path.length - 1];
    }

    /** Writes the value at this path; null removes it. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(getKey());
            } else {
                // Values are stored as given, with maps copied one level deep; Firebase converts
                // plain objects into child values instead.
                node.put(getKey(), value instanceof Map ? new LinkedHashMap<>((Map<String, Object>) value) : value);
            }
        }
        database.notifyListeners();
    }
}
