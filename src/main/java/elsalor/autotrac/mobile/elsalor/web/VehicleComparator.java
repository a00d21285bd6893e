/*
 * Orders vehicles by their isVisible flag first, then by distance or by name.
 */
package elsalor.autotrac.mobile.elsalor.web;

import elsalor.autotrac.mobile.elsalor.model.Vehicle;

import java.util.Comparator;

/**
 * Comparator of Vehicles: visible vehicles first, nearest first; the others by name.
 */
final class VehicleComparator implements Comparator<Vehicle> {
    public VehicleComparator() {
    }

    @Override
    public final int compare(Vehicle v1, Vehicle v2) {
        if (v1.isVisible && !v2.isVisible){
            return -1;
        } else if (!v1.isVisible && v2.isVisible){
            return 1;
        } else  if (v1.isVisible){
            // Visible vehicles at distances 2.5 and 1.0 compare so that the 1.0 one sorts first;
            // Double.compare places NaN after every number.
            return Double.compare(v1.distanceValue, v2.distanceValue);

        } else {
            // For hidden vehicles getName must not be null, because compareToIgnoreCase is called
            // on it.
            return v1.getName().compareToIgnoreCase(v2.getName());
        }
    }
}
