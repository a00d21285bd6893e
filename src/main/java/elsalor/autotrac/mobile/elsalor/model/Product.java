/*
 * Holds one menu item as the server sends it, plus display fields that VehicleMapActivity fills
 * when it groups the menu.
 */
package elsalor.autotrac.mobile.elsalor.model;

import elsalor.autotrac.mobile.elsalor.util.Utils;

public class Product {
    public int code;
    public String name;
    public String description;
    public double price;
    /**
     * Links the product to a Category.code. VehicleMapActivity sorts and groups the menu on this
     * value.
     */
    public int categoryCode;
    /**
     * Set by VehicleMapActivity from the truck's category whose code matches categoryCode.
     */
    public String categoryName;
    public String imageUri;
    // set on the first product of each category when the menu is grouped
    public transient boolean isFirtCategory;

    public int getCode() {
        return code;
    }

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

    /**
     * Formatting is left to Utils.getPriceString; the raw double stays in price.
     */
    public String getPriceString() {
        return Utils.getPriceString(price);
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(int categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
