/*
 * Stand-in for a Realtime Database snapshot (com.google.firebase.database).
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(String key, Object value) {
        this(key, value, Collections.<DataSnapshot>emptyList());
    }

    DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        this.key = key;
        this.value = value;
        this.children = children;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Only query results have children here; real snapshots also expose map entries.
     */
    public Iterable<DataSnapshot> getChildren() {
        return children;
    }
}
