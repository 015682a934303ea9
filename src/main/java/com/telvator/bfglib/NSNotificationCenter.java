/*
 * A main-thread publish and subscribe hub: observers register under a notification name, and each
 * post schedules delivery on the main looper, after a delay, to a copy of that name's observers.
 * Registration and the copy share the instance lock, so observers can be added or removed from any
 * thread.
 */
package com.telvator.bfglib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers each posted notification on the main thread to the observers registered for its name.
 */
public class NSNotificationCenter {
    public interface Observer {
        void onNotification(NSNotification notification);
    }

    private static NSNotificationCenter mDefaultCenter = null;
    private final Map<String, List<Observer>> mObservers = new HashMap<String, List<Observer>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized NSNotificationCenter defaultCenter() {
        if (mDefaultCenter == null) {
            mDefaultCenter = new NSNotificationCenter();
        }
        return mDefaultCenter;
    }

    public synchronized void addObserver(String name, Observer observer) {
        if (!mObservers.containsKey(name)) {
            mObservers.put(name, new ArrayList<Observer>());
        }
        // Nothing checks for duplicates: an observer added twice under one name is notified twice
        // per post.
        mObservers.get(name).add(observer);
    }

    /**
     * Unregisters the observer from every name.
     */
    public synchronized void removeObserver(Observer observer) {
        for (List<Observer> observers : mObservers.values()) {
            // List.remove drops only the first match, so an observer added twice under a name
            // stays there once.
            observers.remove(observer);
        }
    }

    /**
     * Delivers after delay milliseconds to the observers registered for the name at that time.
     */
    public void postNotification(final NSNotification notification, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Observer> observers;
                synchronized (NSNotificationCenter.this) {
                    List<Observer> registered = mObservers.get(notification.getName());
                    // The copy lets observers register or unregister while being notified; a name
                    // nobody registered gets an empty list.
                    observers = registered == null ? new ArrayList<Observer>() : new ArrayList<Observer>(registered);
                }
                for (Observer observer : observers) {
                    observer.onNotification(notification);
                }
            }
        }, delay);
    }
}
