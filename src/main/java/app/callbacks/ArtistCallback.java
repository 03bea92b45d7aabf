/*
 * Receives a list of artist items with status, cid and message, then a completion call.
 */
package app.callbacks;

import app.items.ArtistItem;

import java.util.ArrayList;

public interface ArtistCallback {
    void onResult(String status, String cid, String message, ArrayList<ArtistItem> items);

    void onFinish();
}
