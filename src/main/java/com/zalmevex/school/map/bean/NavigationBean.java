/*
 * A route request made of a start and an end LocationBean plus a flag for the travel mode. Its
 * equality and hash build on LocationBean's own. Two routes match when both ends share name and
 * coordinates and the flag is the same.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * A route being planned: start, end, and whether it is driven.
 */
public class NavigationBean implements Serializable {
    private LocationBean startLocation;
    private LocationBean endLocation;
    private boolean carNagrtive;

    public LocationBean getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LocationBean startLocation) {
        this.startLocation = startLocation;
    }

    public LocationBean getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LocationBean endLocation) {
        this.endLocation = endLocation;
    }

    public boolean isCarNagrtive() {
        return carNagrtive;
    }

    public void setCarNagrtive(boolean carNagrtive) {
        this.carNagrtive = carNagrtive;
    }

    /**
     * The same route: same ends and the same travel mode (history keeps each route once).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NavigationBean)) {
            return false;
        }
        NavigationBean other = (NavigationBean) o;
        // Objects.equals lets either end be null: two null ends match, while a null end and a set
        // end do not.
        return java.util.Objects.equals(startLocation, other.startLocation)
                && java.util.Objects.equals(endLocation, other.endLocation) && carNagrtive == other.carNagrtive;
    }

    @Override
    public int hashCode() {
        // Objects.hash calls LocationBean.hashCode, which hashes only the name, so equal routes
        // always get equal hashes and this stays consistent with equals.
        return java.util.Objects.hash(startLocation, endLocation, carNagrtive);
    }
}
