/*
 * Checks the two failure results the remote tasks report. With nothing listening at the server
 * address, each task's callback is expected to get "0" as its first value. When the API server
 * replacement refuses access, AccessCheckTask's callback gets "1" with success "-1".
 */
package app.remote.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvaza.utils.AppState;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error paths the tasks handle: no server ("0"), refused access ("-1"). */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends TaskTestSupport {

    @Test
    public void unreachableServerGivesZero() throws Exception {
        // Port 0 binds a free local port, and closing the socket leaves it with no listener, so
        // requests there should fail; the next test's pointAtServer points baseUrl back at the
        // replacement.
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
        // These two tasks take a context and a ResultCallback, so they are run here by hand rather
        // than through a helper.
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
        // The request still reached the server, so s is "1"; the refusal shows only in success and
        // msg.
        assertEquals("1", access.s);
        assertEquals("-1", access.success);
        assertTrue(access.msg.startsWith("Access refused"));
    }
}
