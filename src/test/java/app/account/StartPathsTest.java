/*
 * Tests where the app goes at launch, and how MainActivity unwinds on back presses, against the
 * stub server. The splash checks the network and the server, may show a dialog, and then starts
 * login, the main screen or a pushed artist's songs. The target depends on the first-open flag,
 * the config's login_on value, the stored login and the push extra. Tests change the server's
 * config and AppState's static fields freely. tearDown puts back the refusal flag, the config
 * switches and the AppState flags these tests set, so a test that fails midway does not leave its
 * settings for the next.
 */
package app.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.onlinemp3.*;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.LoginPrefs;
import com.google.android.gms.ads.AdView;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.TestHost;
import app.stub.ApiServer;

/** The splash's and the main screen's start paths, their dialogs, back order, and ads on. */
@RunWith(RobolectricTestRunner.class)
public class StartPathsTest {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
    }

    @After
    public void tearDown() throws Exception {
        server.refuse = false;
        // Config values are the strings "0" and "1"; both switches go back to off.
        server.data.getJSONObject("config").put("login_on", "0").put("ads_on", "0");
        AppState.isLoginEnabled = AppState.isLoggedIn = AppState.showAds = AppState.isPushNotification = false;
        AppState.isOnline = true;
        AppState.pushArtistId = "0";
        AppState.pushArtistName = "";
    }

    /**
     * Returns null when nothing was started, so callers can assert either the class name or its
     * absence.
     */
    static String next(android.app.Activity a) throws Exception {
        Intent i = TestHost.nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The host draws no frames: the panel's slide is driven as each frame would. */
    static boolean frames(SlidingUpPanelLayout panel, PanelState state) throws Exception {
        // Each poll calls computeScroll once, so the slide moves on only as fast as waitFor polls,
        // until the wanted state is reached or waitFor gives up.
        return TestHost.waitFor(() -> { panel.computeScroll(); return panel.getPanelState() == state; });
    }

    @Test
    public void splashDialogsFollowTheirCause() throws Exception {
        // When the splash starts offline, it shows the no-internet dialog at once.
        TestHost.network(false);
        SplashActivity splash = TestHost.start(SplashActivity.class, new Intent());
        assertTrue(TestHost.dialogTexts().containsAll(List.of("Internet is not connected", "Try Again", "Exit")));
        // The network is restored before the button is pressed. With the network back, the
        // negative button retries and the splash moves on to MainActivity.
        TestHost.network(true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertFalse("cleared with login off too", new LoginPrefs(splash).isFirstOpen());
        new LoginPrefs(splash).setFirstOpen(true); // the next starts are first opens again

        // Nothing listens at this address, so the request fails and the splash shows the
        // server-error dialog, which offers a retry.
        AppState.baseUrl = "http://127.0.0.1:1";
        TestHost.start(SplashActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> TestHost.dialogTexts().containsAll(List.of("Server Error", "Try Again"))));

        // A refused reply gets the unauthorized dialog with no retry, and nothing is started.
        // First-open stays set because the splash never gets past the check.
        TestHost.server().refuse = true;
        SplashActivity refused = TestHost.start(SplashActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> TestHost.dialogTexts().contains("Unauthorized Access")));
        assertFalse(TestHost.dialogTexts().contains("Try Again"));
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(new LoginPrefs(refused).isFirstOpen());
    }

    @Test
    public void firstOpenWithLoginOnGoesToLoginThenMain() throws Exception {
        // login_on "1" must turn login on in AppState. ads_on is set here too, so the later launch
        // below can pick up the ads flag from the config.
        server.data.getJSONObject("config").put("login_on", "1").put("ads_on", "1");
        SplashActivity splash = TestHost.start(SplashActivity.class, new Intent());
        Intent login = TestHost.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(AppState.isLoginEnabled);
        // First-open is cleared as soon as the splash chooses the login screen.
        assertFalse(new LoginPrefs(splash).isFirstOpen());
        LoginActivity screen = TestHost.start(LoginActivity.class, login);
        // Skip goes straight to the main screen without logging in.
        screen.findViewById(R.id.button_login_skip).performClick();
        assertEquals(MainActivity.class.getName(), next(screen));

        AppState.isLoginEnabled = AppState.showAds = false; // a later launch, in a new process
        // A login is now stored and first-open is already cleared, so the splash must log in by
        // itself and reload both flags from the config.
        new LoginPrefs(splash).saveLogin("2", "ben@example.com", "secret2");
        // MainActivity is started from the splash's own intent, so it sees the state the splash
        // set.
        MainActivity main = TestHost.start(MainActivity.class, TestHost.nextStarted(TestHost.start(SplashActivity.class, new Intent())));
        assertTrue(AppState.isLoggedIn && AppState.showAds);
        assertEquals("Logout", main.navigationView.getMenu().findItem(R.id.nav_login).getTitle());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void laterOpenLogsInAutomaticallyOrFollowsThePush() throws Exception {
        LoginPrefs prefs = new LoginPrefs(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.setFirstOpen(false);
        prefs.saveLogin("2", "ben@example.com", "secret2");
        // On a later open with a stored login, the splash logs in automatically and goes to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), next(TestHost.start(SplashActivity.class, new Intent())));
        assertTrue(AppState.isLoggedIn);

        // With auto-login off and the push extra set, the splash opens the pushed artist's songs
        // instead. The intent carries the artist id and an isPush flag.
        prefs.setAutoLogin(false);
        AppState.pushArtistId = "2";
        AppState.pushArtistName = "Ren";
        Intent push = TestHost.nextStarted(TestHost.start(SplashActivity.class, new Intent().putExtra("ispushnoti", true)));
        assertEquals(SongByCatActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("2", push.getStringExtra("id"));
        assertTrue(push.getBooleanExtra("isPush", false));
    }

    @Test
    public void refusedAccessBlocksTheOnlineStart() throws Exception {
        // With isOnline false, MainActivity makes its own access check; a refused reply shows the
        // dialog and isOnline stays false.
        server.refuse = true;
        AppState.isOnline = false;
        TestHost.start(MainActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> TestHost.dialogTexts().contains("Unauthorized Access")));
        assertFalse(AppState.isOnline);
    }

    @Test
    public void onlineStartGoesOnWithAdsOn() throws Exception {
        // isOnline starts false while the network is up, so MainActivity takes its online start.
        // The flag must turn true once home data, which includes a song named Star Road, has
        // arrived.
        AppState.showAds = true;
        AppState.isOnline = false;
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> AppState.isOnline && TestHost.texts(main.getWindow().getDecorView()).contains("Star Road")));
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView songs = main.findViewById(R.id.rv_song_by_cat);
        // More than ten rows are needed so that position 9 exists; with ads on, the test expects
        // an ad view in that row's slot.
        assertTrue(TestHost.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 10));
        songs.scrollToPosition(9);
        ShadowLooper.idleMainLooper();
        android.view.ViewGroup slot = songs.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.fl_ad);
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // The first back leaves the all-songs screen, and only the second one shows the exit
        // prompt.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(TestHost.dialogTexts().contains("Are you sure you want to exit?"));
    }

    @Test
    public void offlineStartAndBackOrder() throws Exception {
        // With no network, MainActivity turns isOnline off and shows the offline home, which has
        // no trending section.
        TestHost.network(false);
        AppState.isOnline = true;
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        assertFalse(AppState.isOnline);
        List<String> home = TestHost.texts(main.getWindow().getDecorView());
        assertTrue(home.contains("Internet is not connected") && !home.contains("Trending Songs"));
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favourite, 0);
        ShadowLooper.idleMainLooper();
        // Every layer that back closes is stacked up: the favourites fragment on the back stack,
        // the expanded panel, an open dialog, and the drawer on top.
        main.slidingPanel.setPanelState(PanelState.EXPANDED);
        assertTrue(frames(main.slidingPanel, PanelState.EXPANDED));
        main.dialog = new Dialog(main);
        main.dialog.show();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // Each back press closes only the top layer: the drawer first, and the dialog stays open
        // until the next press.
        main.onBackPressed();
        assertTrue(TestHost.waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); }));
        assertTrue(main.dialog.isShowing());
        main.onBackPressed();
        assertFalse(main.dialog.isShowing());
        main.onBackPressed();
        assertTrue(frames(main.slidingPanel, PanelState.COLLAPSED));
        // Collapsing the panel left the favourites fragment as the single back-stack entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // Popping that fragment must not prompt; the exit dialog appears only on the press after
        // it.
        assertEquals(List.of(), TestHost.dialogTexts());
        main.onBackPressed();
        assertTrue(TestHost.dialogTexts().contains("Are you sure you want to exit?"));
    }
}
