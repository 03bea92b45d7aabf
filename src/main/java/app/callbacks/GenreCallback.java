/*
 * Receives a list of genre items with status, cid and message, then a completion call.
 */
package app.callbacks;

import app.items.GenreItem;

import java.util.ArrayList;

public interface GenreCallback {
    void onResult(String status, String cid, String message, ArrayList<GenreItem> items);

    void onFinish();
}
