/*
 * Holds one entry's id, title, image and thumbnail. The playlist grid shows it by title and
 * thumbnail, and ServerPlaylistFragment passes it in an Intent extra when it is tapped.
 */
package app.items;

import java.io.Serializable;

public class GenreItem implements Serializable {

    private String id;
    private String title;
    private String image;
    private String thumb;

    public GenreItem(String id, String title, String image, String thumb) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }
}
