package elsalor.autotrac.mobile.elsalor.web;

import elsalor.autotrac.mobile.elsalor.model.Vehicle;

import java.util.Comparator;

/**
 * Raw Comparator of Vehicles: visible vehicles first, nearest first; the others by name.
 */
final class VehicleComparator implements Comparator {
    public VehicleComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be Vehicle, or the cast throws.
        Vehicle v1 = (Vehicle) obj;
        Vehicle v2 = (Vehicle) obj2;
        if (v1.isVisible && !v2.isVisible){
            return -1;
        } else if (!v1.isVisible && v2.isVisible){
            return 1;
        } else  if (v1.isVisible){
            return Double.compare(v1.distanceValue, v2.distanceValue);

        } else {
            return v1.getName().compareToIgnoreCase(v2.getName());
        }
    }
}
