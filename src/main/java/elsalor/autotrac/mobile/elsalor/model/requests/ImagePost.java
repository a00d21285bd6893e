package elsalor.autotrac.mobile.elsalor.model.requests;

/**
 * Body for a gallery photo: the picture as Base64 and its description.
 */
public class ImagePost {
    /**
     * Carries the encoded picture itself rather than a path, so the body grows with the photo.
     */
    public String image;
    public String description;

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
