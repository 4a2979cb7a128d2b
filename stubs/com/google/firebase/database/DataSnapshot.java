// Stand-in for the Firebase Realtime Database DataSnapshot (not served by any registry here): a node of the loaded JSON tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable view of one node. The node is null when absent, a Map (in Firebase key order)
 * for an inner node, or a String, Long, Double or Boolean leaf.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** Returns the last path segment, or null for the root. */
    public String getKey() {
        String path = ref.path;
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, ref.database.nodeAt(childRef.path));
    }

    /** Returns the children in Firebase key order; a leaf or absent node has none. */
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** Returns the plain value: String, Long, Double, Boolean, a Map for a node, or null. */
    public Object getValue() {
        return copy(node);
    }

    /** Returns the value as the given class: a plain type, or a bean filled from the node. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(node, valueType));
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** Converts a plain value to the type; the result is boxed for primitive types. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || type == Map.class) {
            if (type == Map.class && !(value instanceof Map)) {
                throw mismatch(value, type);
            }
            return copy(value);
        }
        if (type == String.class || type == Boolean.class || type == boolean.class) {
            // As in Firebase, a number is not turned into a String or a Boolean.
            Class<?> plain = type == String.class ? String.class : Boolean.class;
            if (!plain.isInstance(value)) {
                throw mismatch(value, type);
            }
            return value;
        }
        if (type == Long.class || type == long.class) {
            return number(value, type).longValue();
        }
        if (type == Integer.class || type == int.class) {
            return number(value, type).intValue();
        }
        if (type == Double.class || type == double.class) {
            return number(value, type).doubleValue();
        }
        if (!(value instanceof Map)) {
            throw mismatch(value, type);
        }
        return toBean((Map<?, ?>) value, type);
    }

    private static Number number(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            throw mismatch(value, type);
        }
        return (Number) value;
    }

    private static DatabaseException mismatch(Object value, Class<?> type) {
        return new DatabaseException("Failed to convert value of type "
                + value.getClass().getName() + " to " + type.getName());
    }

    /** Makes a bean by its no-arg constructor and sets each known key by setter or field. */
    private static Object toBean(Map<?, ?> node, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " needs a no-argument constructor to be read from the database", e);
        }
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            String key = (String) entry.getKey();
            try {
                Method setter = findSetter(type, key);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = findField(type, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(entry.getValue(), field.getType()));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot set " + key + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String key) {
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String key) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
