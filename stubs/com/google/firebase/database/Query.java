// Stand-in for the Firebase Realtime Database Query (not served by any registry here): delivers the loaded JSON tree to listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * A read of one path. As in Firebase, listeners are called later on the main looper, never
 * from inside the add call; the data never changes, so each listener hears about it once.
 */
public class Query {

    final FirebaseDatabase database;
    /** Slash-separated path from the root, "" for the root itself. */
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        addValueEventListener(listener);
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        Object node = database.nodeAt(path);
        if (node instanceof Map) {
            String previousKey = null;
            for (Object k : ((Map<?, ?>) node).keySet()) {
                String key = (String) k;
                final String previous = previousKey;
                final DataSnapshot child = snapshot().child(key);
                // One post per child, so a listener removed part way hears no more.
                post(listener, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(child, previous);
                    }
                });
                previousKey = key;
            }
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        dropPending(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        dropPending(listener);
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(new DatabaseReference(database, path), database.nodeAt(path));
    }

    private void post(Object listener, Runnable delivery) {
        final Pending item = new Pending(path, listener, delivery);
        database.pending.add(item);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (database.pending.remove(item)) {
                    item.delivery.run();
                }
            }
        });
    }

    private void dropPending(Object listener) {
        synchronized (database.pending) {
            database.pending.removeIf(p -> p.listener == listener && p.path.equals(path));
        }
    }

    static final class Pending {
        final String path;
        final Object listener;
        final Runnable delivery;

        Pending(String path, Object listener, Runnable delivery) {
            this.path = path;
            this.listener = listener;
            this.delivery = delivery;
        }
    }
}
