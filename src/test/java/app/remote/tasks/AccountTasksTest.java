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
    public void loginAsyncChecksTheUsersPassword() throws Exception {
        Result<Void> ok = login("aiko@example.com", "secret1");
        assertEquals("1", ok.s);
        assertEquals("1", ok.success);
        assertEquals("1", ok.userId);
        assertEquals("Aiko Tanaka", ok.userName);

        Result<Void> wrong = login("aiko@example.com", "secret2");
        assertEquals("1", wrong.s);
        assertEquals("0", wrong.success);
        assertEquals("Wrong email or password", wrong.msg);
        assertEquals("", wrong.userId);
    }

    @Test
    public void appConfigAsyncCopiesTheConfigAndAccessCheckPasses() throws Exception {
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
        server.data.getJSONObject("config").put("login_on", "0");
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
    public void statusTasksSendASuggestion() throws Exception {
        Result<Void> sent = new Result<>();
        new StatusTask(statusCallback(sent), helper.buildRequest("user_suggest", 0, "", "2", "", "",
                "More piano songs", "", "", "", "", "", "", "", "", "", "", null)).execute();
        await(sent);
        assertEquals("1", sent.s);
        assertEquals("1", sent.success);
        assertTrue(server.suggestions.contains("2: More piano songs"));

        Result<Void> empty = new Result<>();
        new ResponseStatusTask(statusCallback(empty), helper.buildRequest("user_suggest", 0, "", "2", "", "",
                " ", "", "", "", "", "", "", "", "", "", "", null)).execute();
        await(empty);
        assertEquals("1", empty.s);
        assertEquals("0", empty.success);
    }
}
