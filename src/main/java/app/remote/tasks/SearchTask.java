/*
 * Runs one search request in the background and splits the reply into albums, artists and songs,
 * which it delivers together to a LibraryCallback. Unlike the list tasks, the reply's top level
 * here is a single object holding three arrays, and no status code is read. onFinish runs before
 * the request, and onResult runs after it with "1" or "0".
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.LibraryCallback;
import app.items.Album;
import app.items.Artist;
import app.items.Song;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String,String,String> {

    private LibraryCallback listener;
    private RequestBody request;
    /**
     * Filled only in doInBackground and read in onPostExecute; the same list objects are handed to
     * the callback.
     */
    private ArrayList<Song> songs;
    private ArrayList<Album> albums;
    private ArrayList<Artist> artists;

    public SearchTask(LibraryCallback listener, RequestBody request) {
        songs = new ArrayList<>();
        albums = new ArrayList<>();
        artists = new ArrayList<>();
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl,request);

            JSONObject mainJson = new JSONObject(json);
            JSONObject objJson = mainJson.getJSONObject("ONLINE_MP3");
            JSONObject objJson1;

            // All three arrays are required, and the sections are read in order. If, say,
            // search_artist is missing, the albums already parsed are still delivered alongside
            // empty artists and songs, with result "0".
            JSONArray albumArray = objJson.getJSONArray("search_album");
            for (int i = 0; i < albumArray.length(); i++) {
                objJson1 = albumArray.getJSONObject(i);
                String id = objJson1.getString("aid");
                String name = objJson1.getString("album_name");
                String image = objJson1.getString("album_image");
                String thumb = objJson1.getString("album_image_thumb");
                Album album = new Album(id, name, image, thumb);
                albums.add(album);
            }

            JSONArray artistArray = objJson.getJSONArray("search_artist");
            for (int i = 0; i < artistArray.length(); i++) {
                objJson1 = artistArray.getJSONObject(i);
                String id = objJson1.getString("id");
                String name = objJson1.getString("artist_name");
                String image = objJson1.getString("artist_image");
                String thumb = objJson1.getString("artist_image_thumb");
                Artist artist = new Artist(id, name, image, thumb);
                artists.add(artist);
            }

            JSONArray songsArray = objJson.getJSONArray("search_songs");
            for (int i = 0; i < songsArray.length(); i++) {
                objJson1 = songsArray.getJSONObject(i);
                String sid = objJson1.getString("id");
                String sCatId = objJson1.getString("cat_id");
                String catName = objJson1.getString("category_name");
                String sArtist = objJson1.getString("mp3_artist");
                String sTitle = objJson1.getString("mp3_title");
                String sUrl = objJson1.getString("mp3_url");
                String sDescription = objJson1.getString("mp3_description");
                String sDuration = objJson1.getString("mp3_duration");
                // Spaces in the image URLs are encoded as %20, while the audio URL is taken
                // unchanged.
                String sImageBig = objJson1.getString("mp3_thumbnail_b").replace(" ", "%20");
                String sImageSmall = objJson1.getString("mp3_thumbnail_s").replace(" ", "%20");
                String sTotalRate = objJson1.getString("total_rate");
                String sAvgRating = objJson1.getString("rate_avg");
                String sViewCount = objJson1.getString("total_views");
                String sDownloadCount = objJson1.getString("total_download");
                // The constructor order differs from the read order: the URL comes before the
                // images, and the title after them.
                Song song = new Song(sid, sCatId, catName, sArtist, sUrl, sImageBig,
                        sImageSmall, sTitle, sDuration, sDescription, sTotalRate,
                        sAvgRating, sViewCount, sDownloadCount);
                songs.add(song);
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
        listener.onResult(s, songs, artists, albums);
        super.onPostExecute(s);
    }

}
