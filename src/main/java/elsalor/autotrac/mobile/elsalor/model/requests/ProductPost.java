/*
 * Carries a product's name, description, price and category to the server, with an optional photo.
 */
package elsalor.autotrac.mobile.elsalor.model.requests;

/**
 * Body for creating or editing a product; image is the photo as Base64, absent when unchanged.
 */
public class ProductPost {
    public String name;
    public String description;
    /**
     * A plain double sent as given; Product formats its own price only for display.
     */
    public double price;
    /**
     * Should match a Category.code of the truck, because VehicleMapActivity names each product's
     * category by that match.
     */
    public int categoryCode;
    public String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(int categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
