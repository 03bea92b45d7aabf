/*
 * Posts a playlist request in the background and hands the parsed playlists, plus any status code
 * and message from the reply, to a GenreCallback on the main thread. The listener's onFinish runs
 * before the request starts, and onResult runs after it ends.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.GenreCallback;
import app.items.GenreItem;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistLoader extends AsyncTask<String,String,String> {

    private RequestBody request;
    private GenreCallback listener;
    private ArrayList<GenreItem> playlists;
    /**
     * Stays "0", and message stays empty, unless the reply contains an item with a success key.
     */
    private String successCode = "0";
    private String message = "";

    public PlaylistLoader(GenreCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        playlists = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl,request);

            JSONObject mainJson = new JSONObject(json);
            // Each element is either a playlist with id, name and two image URLs, or a status
            // object carrying success and msg.
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                if (!objJson.has("success")) {
                    String id = objJson.getString("pid");
                    String title = objJson.getString("playlist_name");
                    String image = objJson.getString("playlist_image");
                    String thumb = objJson.getString("playlist_image_thumb");
                    GenreItem genreItem = new GenreItem(id, title, image, thumb);
                    playlists.add(genreItem);
                } else {
                    successCode = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            // Any error, such as a failed request or a missing key, gives "0". Playlists parsed
            // before the error are still delivered.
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
        listener.onResult(s, successCode, message, playlists);
        super.onPostExecute(s);
    }
}
