/*
 * Carries an event's place, notes, and start and end dates to the server. The date fields are
 * public and filled directly, while the getters return them converted for display.
 */
package elsalor.autotrac.mobile.elsalor.model.requests;

import elsalor.autotrac.mobile.elsalor.util.Utils;

/**
 * Body for creating or editing an event; dates in the server's "yyyy-M-dT03:00:00" form.
 */
public class EventPost {
    public String placeName;
    public String placeAddress;
    public String info;
    public String eventDate;
    public String eventFinalDate;

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Both date getters pass the raw strings through Utils.dateFromServer, so eventDate and
     * eventFinalDate must hold the server form.
     */
    public String getInitialDate() {
        return Utils.dateFromServer(eventDate);
    }

    public String getFinalDate() {
        return Utils.dateFromServer(eventFinalDate);
    }
}
