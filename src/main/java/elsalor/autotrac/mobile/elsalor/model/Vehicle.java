/*
 * Holds one food truck as read from the API, plus data the app attaches later. That includes the
 * distance from the client, a locally picked photo, and transient lists of photos, products,
 * promotions, categories, events and schedules that screens fill through the setters. The status
 * text is derived from isVisible only when setStatus is called, so getStatus shows the state as of
 * the last call.
 */
package elsalor.autotrac.mobile.elsalor.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A food truck as the API sends it, with the lists the app loads for it afterwards.
 */
public class Vehicle {
    public enum Status {
        /**
         * Each constant carries its display text. toString returns that text, and equalsName
         * compares against it, not against the constant's own name.
         */
        disponivel("Disponível"), indiponivel("Indisponível");

        private final String name;

        Status(String name) {
            this.name = name;
        }

        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Kept as a string; it names the truck in requests such as the visibility patch.
     */
    public String code;
    public String name;
    public String email;
    public String webSite;
    public String phone;
    public String about;
    public int specialtyCode;
    public String specialtyDescription;
    public String foodTruckIconPath;
    public double latitude;
    public double longitude;
    /**
     * isOnline and setVisible read and write this same flag. setStatus and VehicleMapActivity
     * derive the status text and colour from it.
     */
    public boolean isVisible;
    public String address;
    // a photo picked on this device, "" when none
    public String photoPath = "";
    // distance text from the client, "" when not measured
    public String distance = "";
    /**
     * The numeric partner of distance; it stays 0 until something sets it.
     */
    public double distanceValue;
    /**
     * Null until setStatus runs, and not updated when isVisible changes until setStatus is called
     * again.
     */
    private String status;

    /**
     * Transient lists are left out of serialization and start empty rather than null, so screens
     * can iterate them before anything is loaded. Each setter replaces the whole list.
     */
    private transient ArrayList<Image> images = new ArrayList<>();
    private transient ArrayList<Product> products = new ArrayList<>();
    private transient ArrayList<Sale> sales = new ArrayList<>();
    private transient ArrayList<Category> categories = new ArrayList<>();
    private transient ArrayList<Event> events = new ArrayList<>();
    private transient ArrayList<Schedule> schedules = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return webSite;
    }

    public String getPhone() {
        return phone;
    }

    public String getAbout() {
        return about;
    }

    public String getSpecialtyDescription() {
        return specialtyDescription;
    }

    public String getFoodTruckIconPath() {
        return foodTruckIconPath;
    }

    /**
     * A new LatLng is built on each call from the current coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean isOnline() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Example: with isVisible true, status becomes "Disponível"; with false, it becomes
     * "Indisponível".
     */
    public void setStatus() {
        status = (isVisible ? Status.disponivel : Status.indiponivel).toString();
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public ArrayList<Sale> getSales() {
        return sales;
    }

    public void setSales(ArrayList<Sale> sales) {
        this.sales = sales;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }
}
