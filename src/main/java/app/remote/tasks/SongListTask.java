/*
 * Fetches a song list in the background and returns the songs, any status code and message, and a
 * result flag to a SongListCallback. The reply's ONLINE_MP3 array either holds the songs directly
 * or wraps them in a songs_list inside its first element. When ads are enabled, null entries are
 * mixed into the list as placeholders, so whatever reads the list must expect nulls.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.SongListCallback;
import app.items.Song;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to load json data
 */
public class SongListTask extends AsyncTask<String, String, String> {

    private SongListCallback listener;
    private RequestBody request;
    private ArrayList<Song> songs;
    private String successCode = "0";
    private String message = "";

    public SongListTask(SongListCallback listener, RequestBody request) {
        songs = new ArrayList<>();
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl,request);

            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3");

            // If the first element holds songs_list, only that nested array is read and the rest
            // of the outer array is ignored.
            if (jsonArray.length() > 0) {
                JSONObject objJson = jsonArray.getJSONObject(0);
                if (objJson.has("songs_list")) {
                    jsonArray = objJson.getJSONArray("songs_list");
                }
            }

            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                if (!objJson.has("success")) {
                    // The check uses the JSON index, which counts status objects too. With ads on
                    // and 25 songs, nulls go before the songs at indices 9 and 19, giving 27
                    // entries.
                    if (i % 10 == 9 && AppState.showAds) {
                        songs.add(null);
                    }
                    String sid = objJson.getString("id");
                    String sCatId = objJson.getString("cat_id");
                    String catName = objJson.getString("category_name");
                    String sArtist = objJson.getString("mp3_artist");
                    String sTitle = objJson.getString("mp3_title");
                    String sUrl = objJson.getString("mp3_url");
                    String sDescription = objJson.getString("mp3_description");
                    String sDuration = objJson.getString("mp3_duration");
                    String sImageBig = objJson.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String sImageSmall = objJson.getString("mp3_thumbnail_s").replace(" ", "%20");
                    String sTotalRate = objJson.getString("total_rate");
                    String sAvgRating = objJson.getString("rate_avg");
                    String sViewCount = objJson.getString("total_views");
                    String sDownloadCount = objJson.getString("total_download");

                    Song song = new Song(sid, sCatId, catName, sArtist, sUrl, sImageBig,
                            sImageSmall, sTitle, sDuration, sDescription, sTotalRate,
                            sAvgRating, sViewCount, sDownloadCount);
                    songs.add(song);
                } else {
                    // A status object sets the code and message; if several appear, the last one
                    // wins.
                    successCode = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }

            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Songs parsed before the failure stay in the list that onPostExecute passes on.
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
        listener.onResult(s, successCode, message, songs);
        super.onPostExecute(s);
    }
}
