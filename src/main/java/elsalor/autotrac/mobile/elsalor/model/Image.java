package elsalor.autotrac.mobile.elsalor.model;

/**
 * A photo of the gallery; location is the server's address of the picture, or a local file path
 * while a new one is being picked.
 */
public class Image {
    public int code;
    /**
     * Both fields start empty, not null, for a photo not yet saved.
     */
    public String description = "";
    public String location = "";

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Takes either the server address or a local path, and nothing on the object says which.
     */
    public void setLocation(String location) {
        this.location = location;
    }
}
