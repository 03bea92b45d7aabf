/*
 * Drives the account screens against the stub API server: each test starts the main screen, opens
 * a screen from its navigation drawer through open, then checks both the views and the stored
 * login. setUp turns login on in the shared static AppState before each test, and tearDown turns
 * login and the logged-in flag off again. The static fields live for the whole process, so a login
 * made here would otherwise carry into later tests. The LoginPrefs built on the application
 * context is seeded with saveLogin before a screen opens and read back after a screen acts, so the
 * tests depend on the screens storing the login there too.
 */
package app.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvaza.onlinemp3.*;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.LoginPrefs;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.TestHost;
import app.stub.ApiServer;

/** Login and logout, profile, suggestion and settings, each from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    ApiServer server;
    LoginPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // The server handle is fetched for each test; the suggestion test reads its suggestions
        // list.
        server = TestHost.server();
        prefs = new LoginPrefs(org.robolectric.RuntimeEnvironment.getApplication());
        // The login entry asserted visible by open in the first test needs login turned on.
        AppState.isLoginEnabled = true;
    }

    @After
    public void tearDown() {
        AppState.isLoginEnabled = AppState.isLoggedIn = false;
    }

    /** Taps a drawer item and starts the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int item, Class<T> type) throws Exception {
        // Asserting visibility first makes a hidden entry, such as the profile item while logged
        // out, fail here with a clear cause.
        assertTrue(main.navigationView.getMenu().findItem(item).isVisible());
        // This runs the drawer's item handler as a tap would. The handler only records an intent,
        // so the target screen is started by hand from that intent.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        Intent next = TestHost.nextStarted(main);
        // Checking the named class before starting it makes a wrong target fail on this assertion
        // rather than later on a cast.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestHost.start(type, next);
    }

    static MainActivity main() {
        return TestHost.start(MainActivity.class, new Intent());
    }

    @Test
    public void loginShowsInTheDrawerWhichLogsOut() throws Exception {
        // A controller is used instead of TestHost.start so that this same activity can be paused
        // and resumed later, which is what refreshes its drawer menu.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Menu menu = c.get().navigationView.getMenu();
        // While logged out, the item reads Login and the profile entry is hidden.
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        LoginActivity login = open(c.get(), R.id.nav_login, LoginActivity.class);
        EditText email = login.findViewById(R.id.et_login_email), pass = login.findViewById(R.id.et_login_password);
        TextView msg = login.findViewById(R.id.tv_login_msg);
        View button = login.findViewById(R.id.button_login);
        // The email is empty and a password is given: validation marks the email field before any
        // request is made.
        pass.setText("secret1");
        button.performClick();
        assertEquals("Please enter your email", String.valueOf(email.getError()));
        email.setText("aiko@example.com");
        // The email is filled in and the password cleared, so the error moves to the password
        // field.
        pass.setText("");
        button.performClick();
        assertEquals("Please enter your password", String.valueOf(pass.getError()));
        // With a wrong password the server answers, the message view becomes visible, and the app
        // stays logged out.
        pass.setText("secret2");
        button.performClick();
        assertTrue(TestHost.waitFor(() -> msg.isShown() && "Wrong email or password".contentEquals(msg.getText())));
        assertFalse(AppState.isLoggedIn);
        // With the right password the screen finishes itself and the login is stored with
        // auto-login on.
        pass.setText("secret1");
        button.performClick();
        assertTrue(TestHost.waitFor(login::isFinishing));
        assertTrue(AppState.isLoggedIn && prefs.isAutoLogin());
        assertEquals("aiko@example.com", prefs.getEmail());

        // The drawer is only expected to change after pause and resume: the item reads Logout and
        // the profile entry shows.
        c.pause().resume();
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        // The same item now logs out. Flags and the stored email are cleared, a new MainActivity
        // is started, and the old one finishes.
        menu.performIdentifierAction(R.id.nav_login, 0);
        assertFalse(AppState.isLoggedIn || prefs.isAutoLogin());
        assertEquals("", prefs.getEmail());
        MainActivity again = TestHost.start(MainActivity.class, TestHost.nextStarted(c.get()));
        assertTrue(c.get().isFinishing());
        assertEquals("Login", again.navigationView.getMenu().findItem(R.id.nav_login).getTitle());
        assertFalse(again.navigationView.getMenu().findItem(R.id.nav_profile).isVisible());
        // Queued main-thread work is run, and the looper must then be idle, so nothing is left
        // pending after the logout.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    @Test
    public void profileShowsTheLoggedInUser() throws Exception {
        // Only the stored id and email are seeded, so the name and phone on screen have to come
        // from the stub server's record for that user.
        AppState.isLoggedIn = true;
        prefs.saveLogin("2", "ben@example.com", "secret2");
        ProfileActivity profile = open(main(), R.id.nav_profile, ProfileActivity.class);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(profile.getWindow().getDecorView())
                .containsAll(List.of("Ben Carter", "ben@example.com", "555-0102"))));
    }

    @Test
    public void suggestionIsSentAndAnEmptyOneRefused() throws Exception {
        // The stored login supplies the user id that prefixes the suggestion on the server.
        prefs.saveLogin("1", "aiko@example.com", "secret1");
        SuggestionActivity screen = open(main(), R.id.nav_suggest, SuggestionActivity.class);
        EditText text = screen.findViewById(R.id.et_suggestion);
        // Counting from the current size lets the check ignore suggestions that earlier tests left
        // on the shared server.
        int before = server.suggestions.size();
        // Text made only of spaces counts as empty: the send is refused with an error.
        text.setText("  ");
        screen.findViewById(R.id.button_suggestion_send).performClick();
        assertEquals("Please write your suggestion", String.valueOf(text.getError()));
        text.setText("More piano songs");
        screen.findViewById(R.id.button_suggestion_send).performClick();
        assertTrue(TestHost.waitFor(screen::isFinishing));
        assertEquals("Thank you for your suggestion", ShadowToast.getTextOfLatestToast());
        // Exactly one new entry is expected, in the form user id, colon, text.
        assertEquals(List.of("1: More piano songs"), server.suggestions.subList(before, server.suggestions.size()));
    }

    @Test
    public void autoLoginSettingIsKeptAndReadByTheSplash() throws Exception {
        // With no login stored, the auto-login switch is disabled.
        Switch off = open(main(), R.id.nav_settings, SettingActivity.class).findViewById(R.id.switch_auto_login);
        assertFalse(off.isEnabled());
        // First-open is cleared so that the splash at the end takes its later-open path, where
        // auto-login would apply.
        prefs.setFirstOpen(false);
        prefs.saveLogin("1", "aiko@example.com", "secret1");
        Switch auto = open(main(), R.id.nav_settings, SettingActivity.class).findViewById(R.id.switch_auto_login);
        assertTrue(auto.isEnabled() && auto.isChecked());
        // The click turns auto-login off, and a fresh SettingActivity has to read that off state
        // back from storage.
        auto.performClick();
        Switch kept = TestHost.start(SettingActivity.class, new Intent()).findViewById(R.id.switch_auto_login);
        assertFalse(kept.isChecked());
        // The splash still goes to MainActivity, but with auto-login off it does not log in.
        SplashActivity splash = TestHost.start(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), TestHost.nextStarted(splash).getComponent().getClassName());
        assertFalse(AppState.isLoggedIn);
    }
}
