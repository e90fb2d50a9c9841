/*
 * Stand-in for a Realtime Database query (com.google.firebase.database): children of a path
 * ordered by one child value, optionally within a range and limited to the last ones.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private String orderBy;
    private Double start;
    private Double end;
    private int limitLast = -1;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.limitLast = limitLast;
        return query;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderBy = child;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    public Query endAt(double value) {
        Query query = copy();
        query.end = value;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        // Zero is accepted here and yields an empty list, and a negative limit means no limit;
        // Firebase throws IllegalArgumentException for any limit that is not positive.
        query.limitLast = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(this, listener);
        synchronized (database) {
            database.registrations.add(registration);
        }
        database.post(registration);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            for (Registration registration : new ArrayList<>(database.registrations)) {
                if (registration.listener == listener) {
                    database.registrations.remove(registration);
                }
            }
        }
    }

    private double orderValue(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        if (orderBy != null && value instanceof Map) {
            value = ((Map<?, ?>) value).get(orderBy);
        }
        // Missing or non-numeric values all rank below every number here, and ties keep insertion
        // order; Firebase orders nulls, booleans, numbers, strings and objects by type and breaks
        // ties by key.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NEGATIVE_INFINITY;
    }

    /** Hands the listener the query's children, unless they are as it last saw them. */
    @SuppressWarnings("unchecked")
    void deliver(Registration registration) {
        List<DataSnapshot> children = new ArrayList<>();
        synchronized (database) {
            Object node = database.root;
            for (String name : path) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(name) : null;
            }
            if (node instanceof Map) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                    children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
        }
        List<DataSnapshot> selected = new ArrayList<>();
        for (DataSnapshot child : children) {
            double value = orderValue(child);
            if ((start == null || value >= start) && (end == null || value <= end)) {
                selected.add(child);
            }
        }
        Collections.sort(selected, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                return Double.compare(orderValue(a), orderValue(b));
            }
        });
        if (limitLast >= 0 && selected.size() > limitLast) {
            selected = selected.subList(selected.size() - limitLast, selected.size());
        }
        List<Object> values = new ArrayList<>();
        for (DataSnapshot child : selected) {
            values.add(child.getKey());
            values.add(child.getValue());
        }
        if (!values.equals(registration.lastValues)) {
            registration.lastValues = values;
            registration.listener.onDataChange(new DataSnapshot(path[path.length - 1], null, selected));
        }
    }

    static class Registration {
        final Query query;
        final ValueEventListener listener;
        List<Object> lastValues;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
