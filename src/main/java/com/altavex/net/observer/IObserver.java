/*
 * Declares how observers are registered with a filter, unregistered, and notified of changed data
 * under a filter.
 */
package com.altavex.net.observer;

public interface IObserver {

    void registerObserver(Observer observer, ObserverFilter filter);

    void registerSingleObserver(Observer observer, ObserverFilter filter);

    void unregisterObserver(Observer observer);

    void unregisterAllObserver();

    void notifyDataChanged(Object data, ObserverFilter filter);
}
