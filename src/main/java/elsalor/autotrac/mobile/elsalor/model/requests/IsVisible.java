/*
 * JSON Patch operation for isVisible; the constructor presets op and path, and callers set value.
 */
package elsalor.autotrac.mobile.elsalor.model.requests;

public class IsVisible {
    public String op;
    public String path;
    public String value;

    public IsVisible() {
        op = "replace";
        path = "isVisible";
    }
}
