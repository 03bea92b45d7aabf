/*
 * Receives a list of songs with status, error_message and message, then a completion call.
 */
package app.callbacks;

import app.items.Song;

import java.util.ArrayList;

public interface SongListCallback {
    void onResult(String status, String error_message, String message, ArrayList<Song> songs);

    void onFinish();
}
