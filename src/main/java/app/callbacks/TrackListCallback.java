/*
 * Receives a list of Album tracks with status, cid and message, then a completion call.
 */
package app.callbacks;

import app.items.Album;

import java.util.ArrayList;

public interface TrackListCallback {
    void onResult(String status, String cid, String message, ArrayList<Album> trackList);

    void onFinish();
}
