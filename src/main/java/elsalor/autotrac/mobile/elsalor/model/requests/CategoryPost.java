/*
 * Request body for postCategory, carrying only the category's name.
 */
package elsalor.autotrac.mobile.elsalor.model.requests;

public class CategoryPost {
    public String name;
}
