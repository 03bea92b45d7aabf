/*
 * Sends a prepared request body in the background and turns each ONLINE_MP3 entry without a
 * success key into an ArtistItem holding a category. An entry that has that key supplies the
 * status code and message instead. onFinish runs before the request, and onResult receives the
 * outcome "1" or "0", the code, the message and the category list.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.ArtistCallback;
import app.items.ArtistItem;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a page of categories (cat_list).
 */
public class CategoryLoader extends AsyncTask<String, String, String> {

    private ArtistCallback listener;
    private RequestBody request;
    private ArrayList<ArtistItem> categories;
    /**
     * Stays "0" unless a status entry is present, even when categories were returned.
     */
    private String successCode = "0";
    private String message = "";

    public CategoryLoader(ArtistCallback listener, RequestBody request) {
        categories = new ArrayList<>();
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
                // Category entries need cid, category_name, category_image and
                // category_image_thumb; if one is missing, getString throws and the task reports
                // "0".
                if (!objJson.has("success")) {
                    String id = objJson.getString("cid");
                    String name = objJson.getString("category_name");
                    String image = objJson.getString("category_image");
                    String thumb = objJson.getString("category_image_thumb");
                    categories.add(new ArtistItem(id, name, image, thumb));
                } else {
                    successCode = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            // Categories parsed before the error remain in the list, so a partial page can arrive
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
        // The list is the one filled in doInBackground, and it is empty when the reply held only a
        // status entry or nothing.
        listener.onResult(s, successCode, message, categories);
        super.onPostExecute(s);
    }
}
