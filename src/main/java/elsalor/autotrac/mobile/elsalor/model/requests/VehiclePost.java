/*
 * Request body for putVehicle, with public fields; specialtyCode is 0 unless set.
 */
package elsalor.autotrac.mobile.elsalor.model.requests;

public class VehiclePost {
    public String about;
    public String email;
    public String icon;
    public String name;
    public String phone;
    public int specialtyCode;
    public String webSite;
}
