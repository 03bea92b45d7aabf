/*
 * Loads the home screen's data in the background and hands four lists to a MultiListCallback.
 * doInBackground sends the request body to AppState.baseUrl and reads the object under
 * "ONLINE_MP3". It fills the banner, album, artist and trending-song fields in that order, with
 * parseSong building the songs inside banners and the trending songs. onPostExecute then passes a
 * status string and the four lists to the listener on the main thread. Any exception, from the
 * network or from a missing JSON key, makes the status "0", and the lists keep whatever was parsed
 * before it.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.MultiListCallback;
import app.items.Album;
import app.items.Artist;
import app.items.Banner;
import app.items.Song;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home screen: banners (each with its songs), latest albums, artists and trending songs.
 * "ONLINE_MP3" is an object holding the four arrays.
 */
public class HomeLoadTask extends AsyncTask<String, String, String> {

    private MultiListCallback listener;
    private RequestBody request;
    /**
     * Filled on the background thread and only read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public HomeLoadTask(MultiListCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl, request);

            // getJSONObject throws when the key is missing or is not an object; the catch then
            // returns "0".
            JSONObject mainJson = new JSONObject(json).getJSONObject("ONLINE_MP3");
            JSONObject objJson;

            JSONArray bannerArray = mainJson.getJSONArray("home_banner");
            for (int i = 0; i < bannerArray.length(); i++) {
                objJson = bannerArray.getJSONObject(i);
                ArrayList<Song> bannerSongs = new ArrayList<>();
                JSONArray songArray = objJson.getJSONArray("songs_list");
                for (int j = 0; j < songArray.length(); j++) {
                    bannerSongs.add(parseSong(songArray.getJSONObject(j)));
                }
                // Only banner images and song thumbnails get their spaces escaped, so "my
                // banner.jpg" is stored as "my%20banner.jpg"; album and artist images are kept
                // exactly as received.
                banners.add(new Banner(objJson.getString("bid"), objJson.getString("banner_title"),
                        objJson.getString("banner_image").replace(" ", "%20"), bannerSongs));
            }

            JSONArray albumArray = mainJson.getJSONArray("latest_album");
            for (int i = 0; i < albumArray.length(); i++) {
                objJson = albumArray.getJSONObject(i);
                albums.add(new Album(objJson.getString("aid"), objJson.getString("album_name"),
                        objJson.getString("album_image"), objJson.getString("album_image_thumb")));
            }

            JSONArray artistArray = mainJson.getJSONArray("popular_artist");
            for (int i = 0; i < artistArray.length(); i++) {
                objJson = artistArray.getJSONObject(i);
                artists.add(new Artist(objJson.getString("id"), objJson.getString("artist_name"),
                        objJson.getString("artist_image"), objJson.getString("artist_image_thumb")));
            }

            JSONArray songArray = mainJson.getJSONArray("trending_songs");
            for (int i = 0; i < songArray.length(); i++) {
                songs.add(parseSong(songArray.getJSONObject(i)));
            }
            // "1" is returned only when all four arrays parsed without an exception.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // A failure part-way keeps the lists built so far: if the artist array is missing, the
            // listener gets "0" together with the banners and albums already parsed.
            return "0";
        }
    }

    /**
     * getString throws for any missing key, so one incomplete song aborts the whole load rather
     * than just skipping that song.
     */
    private Song parseSong(JSONObject objJson) throws Exception {
        return new Song(objJson.getString("id"), objJson.getString("cat_id"),
                objJson.getString("category_name"), objJson.getString("mp3_artist"),
                objJson.getString("mp3_url"), objJson.getString("mp3_thumbnail_b").replace(" ", "%20"),
                objJson.getString("mp3_thumbnail_s").replace(" ", "%20"), objJson.getString("mp3_title"),
                objJson.getString("mp3_duration"), objJson.getString("mp3_description"),
                objJson.getString("total_rate"), objJson.getString("rate_avg"),
                objJson.getString("total_views"), objJson.getString("total_download"));
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        listener.onFinish();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, banners, albums, artists, songs);
        super.onPostExecute(s);
    }
}
