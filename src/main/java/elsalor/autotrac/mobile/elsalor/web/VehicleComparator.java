package elsalor.autotrac.mobile.elsalor.web;

import elsalor.autotrac.mobile.elsalor.model.Vehicle;

import java.util.Comparator;

/**
 * Raw Comparator of Vehicles whose ordering is set in RetrofitManager.
 */
final class VehicleComparator implements Comparator {
    public VehicleComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be Vehicle, or the cast throws.
        return RetrofitManager.AnonymousClass4.lambda$onResponse$0((Vehicle) obj, (Vehicle) obj2);
    }
}
