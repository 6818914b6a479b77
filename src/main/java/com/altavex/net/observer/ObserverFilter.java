package com.altavex.net.observer;

/**
 * Names the kind of change an observer listens for; two filters with the same name are equal.
 */
public class ObserverFilter {

    private final String name;

    public ObserverFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObserverFilter && name.equals(((ObserverFilter) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
