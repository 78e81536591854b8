// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served): a copy
// of one node of the in-process tree; getValue converts numbers and maps plain objects with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static Object find(Object node, String path) {
        for (String k : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        }
        return node;
    }

    public boolean exists() {
        return value != null && !(value instanceof Map && ((Map<?, ?>) value).isEmpty());
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), find(value, path));
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        if (value instanceof Number && valueType == Long.class) {
            return valueType.cast(((Number) value).longValue());
        }
        if (value instanceof Number && valueType == Double.class) {
            return valueType.cast(((Number) value).doubleValue());
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        // Gson maps by field names, ignoring getters and @PropertyName, which the real client's
        // mapper honours.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(value), valueType);
    }
}
