/*
 * Sends a prepared request body in the background and turns each ONLINE_MP3 entry without a
 * success key into an Artist. An entry that has one supplies the status code and message instead.
 * onFinish runs before the request, and onResult receives the outcome "1" or "0", the code, the
 * message and the artist list.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.PlaylistCallback;
import app.items.Artist;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a page of artists (artist_list, song_search of type "artist").
 */
public class ArtistSearchTask extends AsyncTask<String, String, String> {

    private PlaylistCallback listener;
    private RequestBody request;
    private ArrayList<Artist> artists;
    /**
     * Stays "0" when the reply has no status entry, even if artists were returned.
     */
    private String successCode = "0";
    private String message = "";

    public ArtistSearchTask(PlaylistCallback listener, RequestBody request) {
        artists = new ArrayList<>();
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
                // Artist entries must carry id, artist_name, artist_image and artist_image_thumb;
                // if one is missing, getString throws and the task reports "0".
                if (!objJson.has("success")) {
                    String id = objJson.getString("id");
                    String name = objJson.getString("artist_name");
                    String image = objJson.getString("artist_image");
                    String thumb = objJson.getString("artist_image_thumb");
                    artists.add(new Artist(id, name, image, thumb));
                } else {
                    successCode = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            // Artists added before the error stay in the list, so onResult may get a partial page
            // together with "0".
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
        // The list is the one filled in doInBackground, and it is empty when no artist entries
        // came back.
        listener.onResult(s, successCode, message, artists);
        super.onPostExecute(s);
    }
}
