package app.remote.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvaza.utils.AppState;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The error paths the tasks handle: no server ("0"), refused access ("-1"), unknown method, no network. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends TaskTestSupport {

    @Test
    public void unreachableServerGivesZero() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            AppState.baseUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        assertEquals("0", songs(request("all_songs", 1, "", "", "")).s);
        assertEquals("0", albums(request("album_list", 1, "", "", "")).s);
        assertEquals("0", artists(request("artist_list", 1, "", "", "")).s);
        assertEquals("0", categories(request("cat_list", 1, "", "", "")).s);
        assertEquals("0", home(request("home", 0, "", "", "")).s);
        assertEquals("0", search(request("song_search", 1, "", "star", "")).s);
        assertEquals("0", login("aiko@example.com", "secret1").s);
        Result<Void> config = new Result<>();
        new AppConfigAsync(RuntimeEnvironment.getApplication(), resultCallback(config)).execute();
        assertEquals("0", await(config).s);
        Result<Void> access = new Result<>();
        new AccessCheckTask(RuntimeEnvironment.getApplication(), resultCallback(access)).execute();
        assertEquals("0", await(access).s);
    }

    @Test
    public void refusedAccessReachesTheCallbackAsMinusOne() throws Exception {
        server.refuse = true;
        Result<Void> access = new Result<>();
        new AccessCheckTask(RuntimeEnvironment.getApplication(), resultCallback(access)).execute();
        await(access);
        assertEquals("1", access.s);
        assertEquals("-1", access.success);
        assertTrue(access.msg.startsWith("Access refused"));

        AppState.adUnitId = "unchanged";
        Result<Void> config = new Result<>();
        new AppConfigAsync(RuntimeEnvironment.getApplication(), resultCallback(config)).execute();
        assertEquals("-1", await(config).success);
        assertEquals("unchanged", AppState.adUnitId);

        assertEquals("-1", songs(request("all_songs", 1, "", "", "")).success);
        assertEquals("-1", albums(request("album_list", 1, "", "", "")).success);
        assertEquals("-1", artists(request("artist_list", 1, "", "", "")).success);
        assertEquals("-1", categories(request("cat_list", 1, "", "", "")).success);
        assertEquals("-1", playlists(request("playlist", 1, "", "", "")).success);
        assertEquals("-1", login("aiko@example.com", "secret1").success);
    }

    @Test
    public void unknownMethodAndNoNetwork() throws Exception {
        Result<?> r = songs(request("no_such_method", 1, "", "", ""));
        assertEquals("1", r.s);
        assertEquals("0", r.success);
        assertEquals("Unknown method: no_such_method", r.msg);

        assertTrue(helper.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(helper.isNetworkAvailable());
    }
}
