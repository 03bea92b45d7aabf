/*
 * Delivers four lists in a single result (trending banners, latest albums, artists and trending
 * songs) with one status, then a separate completion call.
 */
package app.callbacks;

import app.items.Album;
import app.items.Artist;
import app.items.Banner;
import app.items.Song;

import java.util.ArrayList;

public interface MultiListCallback {
    void onResult(String status,
                  ArrayList<Banner> trendingAlbums,
                  ArrayList<Album> latestAlbums,
                  ArrayList<Artist> artists,
                  ArrayList<Song> trendingSongs);

    void onFinish();
}
