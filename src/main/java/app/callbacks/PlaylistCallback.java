/*
 * Receives a list of Artist objects with status, cid and message, then a completion call.
 */
package app.callbacks;

import app.items.Artist;

import java.util.ArrayList;

public interface PlaylistCallback {
    void onResult(String status, String cid, String message, ArrayList<Artist> items);

    void onFinish();
}
