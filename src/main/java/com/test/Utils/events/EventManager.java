package com.test.Utils.events;

import android.os.Looper;

import com.test.Utils.MainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide event bus. Listeners register per event code and are called on the main thread;
 * they stay registered until removed.
 */
public class EventManager {

    public interface EventListener {
        boolean onEvent(int eventCode, Object... data);
    }

    /**
     * Created on first use under the class lock.
     */
    private static EventManager instance;
    /**
     * Lists keep registration order, which is the order listeners are called in.
     */
    private final HashMap<Integer, List<EventListener>> listeners = new HashMap<>();

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public synchronized void addListener(EventListener listener, int eventCode) {
        List<EventListener> list = listeners.get(eventCode);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventCode, list);
        }
        // Duplicates are ignored, so one removeListener undoes any number of adds.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(EventListener listener, int eventCode) {
        List<EventListener> list = listeners.get(eventCode);
        if (list != null) {
            // Removing an unregistered listener does nothing; emptied lists stay in the map.
            list.remove(listener);
        }
    }

    /**
     * Delivered at once when called on the main thread, otherwise posted to it.
     */
    public void post(final int eventCode, final Object... data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(eventCode, data);
        } else {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    deliver(eventCode, data);
                }
            });
        }
    }

    private void deliver(int eventCode, Object... data) {
        List<EventListener> targets;
        // A copy, so listeners may add or remove themselves while being called.
        synchronized (this) {
            // The lock covers only the copy and is released before any listener is called.
            List<EventListener> list = listeners.get(eventCode);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            // The return value is ignored; every listener is called regardless.
            listener.onEvent(eventCode, data);
        }
    }
}
