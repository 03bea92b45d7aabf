/*
 * Tests startup and tab switching on Robolectric against TestHost's API server replacement. One
 * test follows the splash screen into MainActivity and checks that the home list fills and shows
 * four known titles. The other starts MainActivity directly, clicks two bottom-bar children, then
 * starts playback and expects the recent-songs tab. Both poll with TestHost.waitFor, because lists
 * fill from background loads while the main looper runs.
 */
package app;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.SplashActivity;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.CategoriesFragment;
import app.fragments.LatestFragment;
import app.fragments.PlayerHolder;
import app.fragments.RecentSongsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start (splash on a first open into the main screen) and the dashboard's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A list counts as filled once its adapter holds at least one row; a missing view or adapter
     * counts as empty.
     */
    static boolean filled(MainActivity main, int list) {
        RecyclerView view = main.findViewById(list);
        return view != null && view.getAdapter() != null && view.getAdapter().getItemCount() > 0;
    }

    static Fragment tab(MainActivity main) {
        // The dashboard's current tab is whatever fragment sits in R.id.fragment_dash.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
    }

    @Test
    public void firstOpenGoesThroughTheConfigToAFilledHome() throws Exception {
        // Called for its side effect: AppState.baseUrl points at the replacement server before any
        // screen loads.
        TestHost.server();
        SplashActivity splash = TestHost.start(SplashActivity.class, new Intent());
        Intent next = TestHost.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = TestHost.start(MainActivity.class, next);
        assertTrue(TestHost.waitFor(() -> filled(main, R.id.rv_home_songs)));
        assertTrue(TestHost.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Battle Mix", "Star Road", "Aoi Sora", "Last Night Stories")));
    }

    @Test
    public void bottomBarSwitchesTabs() throws Exception {
        TestHost.server();
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        ViewGroup bar = main.findViewById(R.id.space);
        // Children are indexed from 0, so this clicks the fourth child of the bar.
        bar.getChildAt(3).performClick();
        assertTrue(TestHost.waitFor(() -> tab(main) instanceof CategoriesFragment && filled(main, R.id.rv_cat)));
        bar.getChildAt(4).performClick();
        assertTrue(TestHost.waitFor(() -> tab(main) instanceof LatestFragment && filled(main, R.id.rv_song_by_cat)));
        // Starting playback of item 1 is expected to switch the dashboard to the recent-songs tab.
        PlayerHolder.instance.play(1);
        assertTrue(TestHost.waitFor(() -> tab(main) instanceof RecentSongsFragment));
    }
}
