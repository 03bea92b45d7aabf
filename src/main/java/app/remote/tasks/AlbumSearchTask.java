/*
 * Sends a prepared request body in the background and turns the ONLINE_MP3 array of the reply into
 * Album objects. An entry that has a success key is read as the status, not as an album. The
 * callback's onFinish runs before the request; onResult then gets "1" or "0" for the request
 * outcome, the status code and message, and the album list.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.TrackListCallback;
import app.items.Album;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a page of albums (album_list, artist_album_list, song_search of type "album").
 */
public class AlbumSearchTask extends AsyncTask<String, String, String> {

    private TrackListCallback listener;
    private RequestBody request;
    private ArrayList<Album> albums;
    /**
     * Stays "0" unless a status entry arrives, so a page made only of albums still reports "0" as
     * its code.
     */
    private String successCode = "0";
    private String message = "";

    public AlbumSearchTask(TrackListCallback listener, RequestBody request) {
        albums = new ArrayList<>();
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl, request);

            JSONArray jsonArray = new JSONObject(json).getJSONArray("ONLINE_MP3");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // Any entry without a success key must carry all four album keys; if one is
                // missing, getString throws and the whole task reports "0".
                if (!objJson.has("success")) {
                    String id = objJson.getString("aid");
                    String name = objJson.getString("album_name");
                    String image = objJson.getString("album_image");
                    String thumb = objJson.getString("album_image_thumb");
                    albums.add(new Album(id, name, image, thumb));
                } else {
                    successCode = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onFinish();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread; the list is the same object filled in doInBackground, and it is
        // empty when the reply had no album entries.
        listener.onResult(s, successCode, message, albums);
        super.onPostExecute(s);
    }
}
