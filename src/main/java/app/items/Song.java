/*
 * Holds one song's server data as strings: ids, category, artist, stream url, two image sizes,
 * title, duration, description, ratings and counts. It also holds an optional local file path. The
 * constructor fixes every field except path, which setPath can change later. Because it is
 * Serializable, a song or a list of songs can go into an Intent extra or inside Banner and
 * PlayEvent.
 */
package app.items;

import java.io.Serializable;

public class Song implements Serializable {

    private String id;
    private String catId;
    private String catName;
    private String artist;
    private String url;
    private String imageBig;
    private String imageSmall;
    private String title;
    /**
     * Duration, ratings and counts are kept exactly as the text given; nothing here parses or
     * checks them.
     */
    private String duration;
    private String description;
    private String totalRate;
    private String avgRating;
    private String viewCount;
    private String downloadCount;
    /** Local file of a downloaded or device song; null for a song streamed from the server. */
    private String path;

    /**
     * Takes fourteen strings in a fixed order with no checks, so swapping two arguments still
     * compiles but mixes up fields. path is not a parameter and starts as null.
     */
    public Song(String id, String catId, String catName, String artist, String url, String imageBig, String imageSmall, String title, String duration, String description, String totalRate, String avgRating, String viewCount, String downloadCount) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.avgRating = avgRating;
        this.viewCount = viewCount;
        this.downloadCount = downloadCount;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAvgRating() {
        return avgRating;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getPath() {
        return path;
    }

    /**
     * This is the only setter, so path is the one field that can change after construction.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
