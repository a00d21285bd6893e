/*
 * Holds one food truck speciality: a numeric code and the description shown for it.
 */
package elsalor.autotrac.mobile.elsalor.model;

public class Speciality {
    public int code;
    public String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
