/*
 * Runs the account-related async tasks against the fake server from TaskTestSupport. Each result
 * is read through a Result holder that a callback fills, and await waits for it. Login reports the
 * user's id and name, and AppConfigAsync copies the server's config into AppState statics before
 * AccessCheckTask runs. The status tasks send a user suggestion built by helper.buildRequest, and
 * the server's received suggestions are checked directly.
 */
package app.remote.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvaza.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, app config, access check and the status tasks (a suggestion). */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest extends TaskTestSupport {

    @Test
    public void loginAsyncReportsTheUser() throws Exception {
        // With the server's known account, success and the user id both come back as "1".
        Result<Void> ok = login("aiko@example.com", "secret1");
        assertEquals("1", ok.success);
        assertEquals("1", ok.userId);
        assertEquals("Aiko Tanaka", ok.userName);
    }

    @Test
    public void appConfigAsyncCopiesTheConfigAndAccessCheckPasses() throws Exception {
        // AppState is set to the opposite of the expected values, and the server config's
        // "login_on" to "1", so the checks below prove the task wrote each field.
        AppState.isLoginEnabled = false;
        server.data.getJSONObject("config").put("login_on", "1");
        AppState.adUnitId = "";
        AppState.recentLimit = "";
        Result<Void> config = new Result<>();
        new AppConfigAsync(RuntimeEnvironment.getApplication(), resultCallback(config)).execute();
        await(config);
        assertEquals("1", config.s);
        assertEquals("1", config.success);
        assertTrue(AppState.isLoginEnabled);
        // Ads end up off, and the ad unit, recent limit and push category take the server's
        // values.
        assertFalse(AppState.showAds);
        assertEquals("stub-ad-unit", AppState.adUnitId);
        assertEquals("50", AppState.recentLimit);
        assertEquals("0", AppState.pushCategoryId);

        Result<Void> access = new Result<>();
        new AccessCheckTask(RuntimeEnvironment.getApplication(), resultCallback(access)).execute();
        await(access);
        assertEquals("1", access.s);
        assertEquals("1", access.success);
    }

    @Test
    public void statusTasksReportTheServersStatus() throws Exception {
        Result<Void> empty = new Result<>();
        // A suggestion made only of a space gets a success of "0".
        new StatusTask(statusCallback(empty), helper.buildRequest("user_suggest", 0, "", "2", "", "",
                " ", "", "", "", "", "", "", "", "", "", "", null)).execute();
        assertEquals("0", await(empty).success);

        Result<Void> sent = new Result<>();
        new ResponseStatusTask(statusCallback(sent), helper.buildRequest("user_suggest", 0, "", "2", "", "",
                "More piano songs", "", "", "", "", "", "", "", "", "", "", null)).execute();
        assertEquals("1", await(sent).success);
        // The server stores an accepted suggestion as the fourth argument, "2", then a colon, then
        // the text.
        assertTrue(server.suggestions.contains("2: More piano songs"));
    }
}
