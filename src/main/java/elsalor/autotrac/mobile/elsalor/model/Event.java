/*
 * Holds one agenda event as exchanged with the server. The dates are stored raw and converted only
 * when read.
 */
package elsalor.autotrac.mobile.elsalor.model;

import elsalor.autotrac.mobile.elsalor.util.Utils;

/**
 * An event of the truck's agenda; dates travel as "yyyy-M-dT03:00:00".
 */
public class Event {
    public int code;
    public String placeName;
    public String placeAddress;
    public String info;
    /**
     * Both dates start as empty strings, not null, until they are set.
     */
    public String eventDate = "";
    public String finalDate = "";

    public int getCode() {
        return code;
    }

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns the date converted by Utils.dateFromServer, while setEventDate stores what it gets,
     * so callers must pass the server form.
     */
    public String getEventDate() {
        return Utils.dateFromServer(eventDate);
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }
}
