// Stand-in for the Firebase Realtime Database client (not served by any registry here): reads a JSON tree from a file.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a read-only tree loaded from the JSON file named by the system property
 * {@link #FILE_PROPERTY} (default {@link #DEFAULT_FILE}, relative to the working directory).
 * Nodes are TreeMaps in Firebase key order; leaves are String, Long, Double or Boolean.
 */
public class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";
    public static final String DEFAULT_FILE = "stubs/database.json";

    /** Firebase key order: 32-bit integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = parseKey(a);
            Integer ib = parseKey(b);
            if (ia != null && ib != null) {
                int byNumber = Integer.compare(ia, ib);
                return byNumber != 0 ? byNumber : a.compareTo(b);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final String file;
    private final long lastModified;
    private final Object root;
    /** Deliveries posted to the main looper and not yet run; removing a listener drops its own. */
    final List<Query.Pending> pending = Collections.synchronizedList(new ArrayList<Query.Pending>());

    private FirebaseDatabase(String file, long lastModified, Object root) {
        this.file = file;
        this.lastModified = lastModified;
        this.root = root;
    }

    /** Returns the database for the current file, loading it again when the path or file changed. */
    public static synchronized FirebaseDatabase getInstance() {
        String path = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
        File f = new File(path);
        if (!f.isFile()) {
            throw new RuntimeException("Firebase stand-in: database file not found: "
                    + f.getAbsolutePath() + " (set the system property " + FILE_PROPERTY + ")");
        }
        if (instance == null || !instance.file.equals(path) || instance.lastModified != f.lastModified()) {
            instance = new FirebaseDatabase(path, f.lastModified(), load(f));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Returns the plain node at the given slash-separated path, or null when absent. */
    Object nodeAt(String path) {
        Object node = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object load(File f) {
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            return toPlain(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Firebase stand-in: cannot read " + f.getAbsolutePath(), e);
        }
    }

    /** Turns org.json values into the plain tree; arrays become nodes keyed "0", "1", ... */
    private static Object toPlain(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject || json instanceof JSONArray) {
            Map<String, Object> node = new TreeMap<>(KEY_ORDER);
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    putIfPresent(node, key, toPlain(object.get(key)));
                }
            } else {
                JSONArray array = (JSONArray) json;
                for (int i = 0; i < array.length(); i++) {
                    putIfPresent(node, String.valueOf(i), toPlain(array.get(i)));
                }
            }
            // Firebase keeps no empty nodes.
            return node.isEmpty() ? null : node;
        }
        if (json instanceof Number) {
            Number number = (Number) json;
            double d = number.doubleValue();
            if (json instanceof Double || json instanceof Float || json instanceof java.math.BigDecimal) {
                if (d == Math.rint(d) && Math.abs(d) < 9.0e18) {
                    return (long) d;
                }
                return d;
            }
            return number.longValue();
        }
        return json;
    }

    private static void putIfPresent(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }

    /** Returns the key as an int when it is written as a canonical 32-bit integer, else null. */
    private static Integer parseKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
