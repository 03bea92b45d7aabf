/*
 * Holds one artist as ArtistSearchTask reads it from the id, artist_name, artist_image and
 * artist_image_thumb fields of a reply. Being Serializable, it can be put into an Intent extra.
 */
package app.items;

import java.io.Serializable;

public class Artist implements Serializable {

    private String id;
    private String name;
    private String image;
    private String thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }
}
