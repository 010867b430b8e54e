/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the value under a path,
 * converted on request to a number, a String, or an object filled through its public fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        if (type == Integer.class || type == int.class) return ((Number) v).intValue();
        if (type == Long.class || type == long.class) return ((Number) v).longValue();
        if (type == Double.class || type == double.class) return ((Number) v).doubleValue();
        if (type == Float.class || type == float.class) return ((Number) v).floatValue();
        if (type == String.class) return (String) v;
        if (type == boolean.class) return (Boolean) v;
        if (type.isInstance(v)) return v;
        // Fills only public fields matched by key; the real client also uses setters and throws
        // DatabaseException where this throws IllegalStateException.
        try {
            Object o = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                for (Field f : type.getFields()) {
                    if (f.getName().equals(e.getKey()) && !Modifier.isStatic(f.getModifiers())) {
                        f.set(o, convert(e.getValue(), f.getType()));
                    }
                }
            }
            return o;
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new IllegalStateException("Cannot convert to " + type.getName(), ex);
        }
    }
}
