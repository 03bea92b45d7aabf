/*
 * Runs the app's remote tasks against the API server replacement and captures what their callbacks
 * report. Each helper builds a Result, wraps it in the task's callback type, executes the task and
 * then calls await. await idles the main looper until the callback has marked the Result done. The
 * server replacement is shared across tests, while the helper and its bare Activity are made again
 * before each test.
 */
package app.remote.tasks;

import static org.junit.Assert.fail;

import android.app.Activity;

import app.callbacks.ArtistCallback;
import app.callbacks.GenreCallback;
import app.callbacks.LibraryCallback;
import app.callbacks.MultiListCallback;
import app.callbacks.PlaylistCallback;
import app.callbacks.ResultCallback;
import app.callbacks.SongListCallback;
import app.callbacks.StatusCallback;
import app.callbacks.StringsCallback;
import app.callbacks.TrackListCallback;
import app.items.Album;
import app.items.Artist;
import app.items.ArtistItem;
import app.items.Banner;
import app.items.GenreItem;
import app.items.Song;
import app.TestHost;
import app.stub.ApiServer;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Runs the app's tasks against the API server replacement and waits for their callbacks. */
public abstract class TaskTestSupport {

    /**
     * Static because TestHost.server starts the replacement once and hands back the same instance
     * to every test.
     */
    protected static ApiServer server;
    protected Activity activity;
    protected ListActionHelper helper;

    /** What a task's callback reported. */
    public static class Result<T> {
        /**
         * set writes done last, and done is volatile, so once await sees it true the other fields
         * written in set are visible too, whichever thread ran the callback.
         */
        public volatile boolean done;
        public String s, success, msg, userId, userName;
        public ArrayList<T> items;
        public ArrayList<?>[] lists;

        void set(String s, String success, String msg, ArrayList<T> items) {
            this.s = s;
            this.success = success;
            this.msg = msg;
            this.items = items;
            done = true;
        }
    }

    @Before
    public void pointAtServer() throws Exception {
        server = TestHost.server();
        server.refuse = false;
        // A plain created Activity is enough as the context that ListActionHelper needs to build
        // requests.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        helper = new ListActionHelper(activity);
    }

    @After
    public void reset() throws Exception {
        // Undoes what single tests may switch on: the refusal, the app's login flag and the
        // replacement's "login_on" config value, so later tests start with access allowed and
        // login off.
        server.refuse = AppState.isLoginEnabled = false;
        server.data.getJSONObject("config").put("login_on", "0");
    }

    /** A request through the app's builder: p3 = id, p4 = search text, p5 = search type. */
    protected RequestBody request(String method, int page, String id, String text, String type) {
        // All the other request values are left empty, and the last one is null.
        return helper.buildRequest(method, page, "", id, text, type, "", "", "", "", "", "", "", "", "", "", "", null);
    }

    /** Idles the main looper until the callback ran. */
    protected static <T> Result<T> await(Result<T> r) throws InterruptedException {
        // waitFor gives up after its time limit, so a task whose callback never runs fails here
        // rather than hanging; the same Result is returned for chaining.
        if (!TestHost.waitFor(() -> r.done)) fail("the task's callback did not run");
        return r;
    }

    protected Result<Song> songs(RequestBody body) throws InterruptedException {
        final Result<Song> r = new Result<>();
        // onFinish is left empty: only onResult fills the Result, and it marks the Result done.
        new SongListTask(new SongListCallback() {
            public void onResult(String s, String success, String msg, ArrayList<Song> items) { r.set(s, success, msg, items); }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    protected Result<Album> albums(RequestBody body) throws InterruptedException {
        final Result<Album> r = new Result<>();
        new AlbumSearchTask(new TrackListCallback() {
            public void onResult(String s, String success, String msg, ArrayList<Album> items) { r.set(s, success, msg, items); }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    protected Result<Artist> artists(RequestBody body) throws InterruptedException {
        final Result<Artist> r = new Result<>();
        new ArtistSearchTask(new PlaylistCallback() {
            public void onResult(String s, String success, String msg, ArrayList<Artist> items) { r.set(s, success, msg, items); }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    protected Result<ArtistItem> categories(RequestBody body) throws InterruptedException {
        final Result<ArtistItem> r = new Result<>();
        new CategoryLoader(new ArtistCallback() {
            public void onResult(String s, String success, String msg, ArrayList<ArtistItem> items) { r.set(s, success, msg, items); }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    protected Result<GenreItem> playlists(RequestBody body) throws InterruptedException {
        final Result<GenreItem> r = new Result<>();
        new PlaylistLoader(new GenreCallback() {
            public void onResult(String s, String success, String msg, ArrayList<GenreItem> items) { r.set(s, success, msg, items); }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    protected Result<Void> login(String email, String password) throws InterruptedException {
        final Result<Void> r = new Result<>();
        // Login has its own callback shape, with a user id and name, which are stored before set
        // so that they are visible once done is true.
        new LoginAsync(new StringsCallback() {
            public void onResult(String s, String success, String msg, String userId, String userName) {
                r.userId = userId;
                r.userName = userName;
                r.set(s, success, msg, null);
            }
            public void onFinish() { }
        }, helper.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "", email, password, "", "", "", "", null)).execute();
        return await(r);
    }

    /** lists = {banners, albums, artists, songs} */
    protected Result<Void> home(RequestBody body) throws InterruptedException {
        final Result<Void> r = new Result<>();
        new HomeLoadTask(new MultiListCallback() {
            public void onResult(String s, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs) {
                // Here the order is banners, albums, artists, songs, which is the callback's
                // argument order; tests index r.lists by this order.
                r.lists = new ArrayList<?>[]{banners, albums, artists, songs};
                r.set(s, null, null, null);
            }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    /** lists = {songs, artists, albums} */
    protected Result<Void> search(RequestBody body) throws InterruptedException {
        final Result<Void> r = new Result<>();
        new SearchTask(new LibraryCallback() {
            public void onResult(String s, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                // The order here is songs, artists, albums, unlike the album-before-artist order
                // used for home.
                r.lists = new ArrayList<?>[]{songs, artists, albums};
                r.set(s, null, null, null);
            }
            public void onFinish() { }
        }, body).execute();
        return await(r);
    }

    /**
     * Adapts a Result<Void> to the three-value ResultCallback used by tasks that report only a
     * status, such as AppConfigAsync and AccessCheckTask.
     */
    protected static ResultCallback resultCallback(final Result<Void> r) {
        return new ResultCallback() {
            public void onResult(String s, String success, String msg) { r.set(s, success, msg, null); }
            public void onFinish() { }
        };
    }

    /**
     * Fills the Result the same way for tasks that report through a StatusCallback.
     */
    protected static StatusCallback statusCallback(final Result<Void> r) {
        return new StatusCallback() {
            public void onResult(String s, String success, String msg) { r.set(s, success, msg, null); }
            public void onFinish() { }
        };
    }
}
