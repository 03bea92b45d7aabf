/*
 * Delivers songs, artists and albums together with one status, followed by a separate completion
 * call.
 */
package app.callbacks;

import app.items.Album;
import app.items.Artist;
import app.items.Song;

import java.util.ArrayList;

public interface LibraryCallback {
    void onResult(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);

    void onFinish();
}
