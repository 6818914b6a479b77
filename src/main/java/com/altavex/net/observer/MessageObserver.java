/*
 * Keeps each registered observer mapped to the one filter it listens for, in a single shared
 * instance. Registering an observer again replaces its filter, and registerSingleObserver first
 * drops every other observer with an equal filter.
 */
package com.altavex.net.observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes data changes between screens: each observer hears the changes posted under its filter.
 * Observers are called on the thread that posts.
 */
public class MessageObserver implements IObserver {

    private static final MessageObserver INSTANCE = new MessageObserver();

    /**
     * LinkedHashMap keeps registration order, so observers matching a filter are called in the
     * order they were registered.
     */
    private final Map<Observer, ObserverFilter> observers = new LinkedHashMap<Observer, ObserverFilter>();

    public static MessageObserver getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void registerObserver(Observer observer, ObserverFilter filter) {
        observers.put(observer, filter);
    }

    /** Registers the observer as the only one for its filter. */
    @Override
    public synchronized void registerSingleObserver(Observer observer, ObserverFilter filter) {
        observers.values().removeIf(filter::equals);
        observers.put(observer, filter);
    }

    @Override
    public synchronized void unregisterObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public synchronized void unregisterAllObserver() {
        observers.clear();
    }

    @Override
    public void notifyDataChanged(Object data, ObserverFilter filter) {
        // Matches are copied under the lock and called after it is released, so an observer may
        // register or unregister from inside notifyChanged.
        List<Observer> targets = new ArrayList<Observer>();
        synchronized (this) {
            for (Map.Entry<Observer, ObserverFilter> entry : observers.entrySet()) {
                if (entry.getValue().equals(filter)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (Observer observer : targets) {
            observer.notifyChanged(data);
        }
    }
}
