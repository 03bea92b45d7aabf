/*
 * Fetches the app_config reply in the background, copies its settings into AppState's static
 * fields and saves the raw entry in the app_config preferences. restore reads that saved entry
 * back into AppState without a network call, giving it the settings of the last successful reply.
 * Only an entry whose success is "1" is applied and saved. The callback's onFinish runs before the
 * request, and onResult runs after it with "1" or "0" for the request outcome.
 */
package app.remote.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.callbacks.ResultCallback;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app config ("app_config") from the server into AppState: login on/off, ads on/off,
 * the ad unit id, the recent-songs limit and the push target. The config is kept in the app's
 * preferences, and restore puts it back into AppState on later launches.
 */
public class AppConfigAsync extends AsyncTask<String, String, String> {

    /**
     * doInBackground writes and restore reads under this file name and key, so the two must stay
     * the same pair.
     */
    private static final String PREFS = "app_config";
    private static final String KEY_CONFIG = "config";

    private ResultCallback listener;
    private SharedPreferences prefs;
    private String successCode = "0";
    private String message = "";

    public AppConfigAsync(Context context, ResultCallback listener) {
        this.listener = listener;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Puts the config that the server last gave back into AppState; without one, nothing changes. */
    public static void restore(Context context) {
        // A null result means no config has been saved yet, and AppState is left as it was.
        String config = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (config != null) {
            try {
                readConfig(new JSONObject(config));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads ten keys in order, and getString throws on the first one that is missing. The flags
     * are true only for the exact text "1", so "0", "true" or "" all give false. recent_limit
     * stays text.
     */
    private static void readConfig(JSONObject objJson) throws JSONException {
        AppState.isLoginEnabled = objJson.getString("login_on").equals("1");
        AppState.showAds = objJson.getString("ads_on").equals("1");
        AppState.adUnitId = objJson.getString("ad_unit_id");
        AppState.recentLimit = objJson.getString("recent_limit");
        AppState.pushCategoryId = objJson.getString("push_cat_id");
        AppState.pushCategoryName = objJson.getString("push_cat_name");
        AppState.pushArtistId = objJson.getString("push_artist_id");
        AppState.pushArtistName = objJson.getString("push_artist_name");
        AppState.pushAlbumId = objJson.getString("push_album_id");
        AppState.pushAlbumName = objJson.getString("push_album_name");
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl,
                    new FormBody.Builder().add("method", "app_config").add("page", "0").build());

            JSONArray jsonArray = new JSONObject(json).getJSONArray("ONLINE_MP3");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                successCode = objJson.getString("success");
                message = objJson.getString("msg");
                // A reply whose success is not "1" changes neither AppState nor the saved config,
                // so the config from the last successful reply remains.
                if (successCode.equals("1")) {
                    readConfig(objJson);
                    // Saving comes after readConfig, so an entry that fails to parse is never
                    // stored. apply writes to disk in the background.
                    prefs.edit().putString(KEY_CONFIG, objJson.toString()).apply();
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
        listener.onResult(s, successCode, message);
        super.onPostExecute(s);
    }
}
