/*
 * Holds a menu category's code and name; products refer to it by categoryCode.
 */
package elsalor.autotrac.mobile.elsalor.model;

public class Category {
    public int code;
    public String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
