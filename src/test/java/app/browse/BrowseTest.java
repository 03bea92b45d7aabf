/*
 * Runs each browsing screen from the point where a user reaches it: a dashboard tab, a drawer
 * item, the search box, or a started SongByCatActivity. The screens run against the stub server's
 * data. Browse's helpers do the navigation, and rows drags a list until paging ends. Lists are
 * checked by their row texts, in which each song gives its title and then its artist. Taps are
 * checked by what they start: opened reports a screen, and played reports the PlayerService start
 * along with AppState's queue source, position and size. The last tests take the same screens
 * through no network, an unreachable address, a refusing server, and a page asked for while
 * offline.
 */
package app.browse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.TestHost;
import app.items.Song;

import com.dorvaza.onlinemp3.*;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RecentSongStore;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.FutureTask;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The list, search and song screens, each from its start in the app, on the server's data (data.json). */
public class BrowseTest extends Browse {

    @Test
    public void latestTabPlaysAndRecentTabListsThePlayed() throws Exception {
        startMain();
        tab(R.string.latest);
        RecyclerView rv = list(main, R.id.rv_song_by_cat);
        // Latest holds 23 songs spread over pages, and its first song's title and artist come
        // first.
        assertEquals(asList("Evening Star", "Iris Lane"), rows(rv, 23).subList(0, 2));
        TestHost.tapRow(rv, 1);
        // Tapping row 1 queues the whole latest list of 23 songs under the source latest and plays
        // position 1.
        assertEquals("PlayerService action.ACTION_PLAY latest 1 Pixel Dreams 23", played());
        // isNewList is cleared so the next tap can show whether it built a new queue.
        AppState.isNewList = false;
        rv.scrollToPosition(12);
        TestHost.waitFor(() -> true);
        TestHost.tapRow(rv, 12); // a page-2 song of the playing list: the queue stays
        // played is called here only to consume the service start.
        played();
        assertFalse(AppState.isNewList);
        Song s12 = AppState.playList.get(12);
        // Leaving and coming back reloads latest from page 1, yet the queue keeps its 23 songs and
        // the song at 12 stays at position 12.
        tab(R.string.recent);
        tab(R.string.latest); // a new list, at page 1
        RecyclerView again = list(main, R.id.rv_song_by_cat);
        assertTrue(TestHost.waitFor(() -> again.getAdapter().getItemCount() >= 10));
        assertEquals(asList(23, 12, 12), asList(AppState.playList.size(), AppState.playPosition, AppState.playList.indexOf(s12)));
        // Two songs are added by hand, index 0 and then index 2; the recent tab lists the later
        // one first.
        RecentSongStore store = new RecentSongStore(main);
        store.addRecent(AppState.playList.get(0));
        store.addRecent(AppState.playList.get(2));
        tab(R.string.recent);
        rv = list(main, R.id.rv_recent);
        assertEquals(asList("Candy Heart", "Gin Hoshi", "Evening Star", "Iris Lane"), rows(rv, 2));
        // The search box filters the recent list without regard to case: EVEN matches Evening
        // Star.
        search("EVEN", false);
        assertEquals(asList("Evening Star", "Iris Lane"), rows(rv, 1));
        TestHost.tapRow(rv, 0);
        // The tap on the filtered row plays from the full recent list: the queue holds both songs,
        // and the position is Evening Star's place in that list, which is 1.
        assertEquals("PlayerService action.ACTION_PLAY recent 1 Evening Star 2", played());
        store.addRecent(AppState.playList.get(1)); // the tab's order changes between visits
        tab(R.string.home);
        tab(R.string.recent);
        rows(rv = list(main, R.id.rv_recent), 2);
        TestHost.tapRow(rv, 0);
        // Re-adding queue index 1, which is Evening Star, moved it to the top, so the same tap now
        // plays position 0.
        assertEquals("PlayerService action.ACTION_PLAY recent 0 Evening Star 2", played());
    }

    @Test
    public void categoriesTabPagesFiltersAndOpensSongs() throws Exception {
        startMain();
        tab(R.string.categories);
        RecyclerView rv = list(main, R.id.rv_cat);
        // There are eleven categories, and the search box filters them regardless of case.
        assertTrue(rows(rv, 11).containsAll(asList("Opening Themes", "Ending Themes", "Battle Music")));
        search("pIan", false);
        assertEquals(asList("Piano"), rows(rv, 1));
        TestHost.tapRow(rv, 0);
        assertEquals("SongByCatActivity Categories 6 Piano", opened(main));
        tab(R.string.home);
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                TestHost.network(false); // after the first page's request: the next page waits offline
            }
        }, false);
        tab(R.string.categories);
        RecyclerView grid = list(main, R.id.rv_cat);
        // The eleven items are the first page of ten plus the loading row; the next page cannot
        // load while offline.
        assertTrue(TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11));
        grid.scrollToPosition(10);
        TestHost.waitFor(() -> grid.findViewHolderForAdapterPosition(10) != null);
        TestHost.tapRow(grid, 10); // its loading row holds no category
        // Tapping the loading row starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void allSongsPagesPlaysAndSearches() throws Exception {
        startMain();
        drawer(R.id.nav_allsongs);
        RecyclerView rv = list(main, R.id.rv_song_by_cat);
        assertEquals("Starlight Opening", rows(rv, 23).get(0));
        TestHost.tapRow(rv, 2);
        // The tap queues all 23 songs under the source all and plays position 2.
        assertEquals("PlayerService action.ACTION_PLAY all 2 Falling Star 23", played());
        // A submitted search swaps in the search screen, whose songs list holds four matches.
        search("star", true);
        assertEquals("Starlight Opening", rows(list(main, R.id.rv_search_songs), 4).get(0));
    }

    @Test
    public void albumsPageOpenAndSearch() throws Exception {
        startMain();
        drawer(R.id.nav_albums);
        RecyclerView rv = list(main, R.id.rv_albums);
        assertTrue(rows(rv, 12).containsAll(asList("First Light", "Night Sky", "Battle Cry")));
        TestHost.tapRow(rv, 1);
        assertEquals("SongByCatActivity Albums 2 Night Sky", opened(main));
        // A search with no matches shows an empty view over the grid; tapBeneath checks that the
        // grid underneath does not take the tap.
        search("qqzzy", true);
        tapBeneath(rv, 1); // "No albums found" over the albums grid
        search("battle|night", true); // a new search pages again; the earlier reply, come late, is dropped
        rv = list(main, R.id.rv_albums);
        assertEquals(asList("Night Sky", "Winter Night", "Last Night Stories"), rows(rv, 3));
        assertNotNull("covers the albums", ((View) rv.getParent()).getBackground());
        TestHost.tapRow(rv, 2);
        assertEquals("SongByCatActivity Albums 12 Last Night Stories", opened(main));
    }

    @Test
    public void artistsTheirAlbumsAndSearch() throws Exception {
        startMain();
        drawer(R.id.nav_artist);
        RecyclerView rv = list(main, R.id.rv_cat);
        assertTrue(rows(rv, 12).containsAll(asList("Aoi Sora", "Blue Comet", "Crimson Wing")));
        // Tapping an artist opens that artist's albums in place, together with a link to all of
        // the artist's songs.
        TestHost.tapRow(rv, 0);
        rv = list(main, R.id.rv_albums);
        assertEquals(asList("First Light", "Night Sky", "Battle Cry"), rows(rv, 3));
        TestHost.tapRow(rv, 2);
        assertEquals("SongByCatActivity Albums 3 Battle Cry", opened(main));
        main.findViewById(R.id.ll_artist_all_songs).performClick();
        assertEquals("SongByCatActivity Artist 1 Aoi Sora", opened(main));
        // Back returns to the artist list before the search.
        main.onBackPressed();
        JSONArray all = server.data.getJSONArray("artists");
        // A thirteenth artist is added for this block only; the finally clause removes it again at
        // index 12, so later tests see twelve.
        all.put(new JSONObject().put("id", "13").put("artist_name", "Mia Nova"));
        try {
            search("a", true); // ten artists: one full page, then an empty one
            RecyclerView found = list(main, R.id.rv_cat);
            rows(found, 10);
            TestHost.waitFor(() -> !found.isLayoutRequested()); // the laid-out page asks for page 2
            // A no-op task queued on AsyncTask's serial executor runs only after the tasks queued
            // before it, so waiting on it ensures page 2's request has been made.
            FutureTask<Void> page2 = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(page2); // after page 2's request, which search's wait delivers
            page2.get();
            search("%20", true); // a new search pages again: the space that the app sends is in every name
            assertTrue("no drag needed", TestHost.waitFor(() -> list(main, R.id.rv_cat).getAdapter().getItemCount() == 13));
        } finally {
            all.remove(12);
        }
        // Typing a and then an at once must leave only the results for an.
        search("a|an", true);
        rv = list(main, R.id.rv_cat);
        assertEquals(asList("Fuyu Band", "Iris Lane"), rows(rv, 2));
        TestHost.tapRow(rv, 1);
        assertEquals(asList("Last Night Stories"), rows(list(main, R.id.rv_albums), 1));
        drawer(R.id.nav_albums); // the drawer from three screens deep
        rows(list(main, R.id.rv_albums), 12);
    }

    @Test
    public void searchListsAllKindsAndItsLinksOpen() throws Exception {
        startMain();
        // A first search is followed by star and an typed at once; the list must show the results
        // for an, not for star.
        search("an", true);
        search("star|an", true);
        RecyclerView rv = list(main, R.id.rv_search_songs);
        assertEquals(asList("Moonlit Piano", "Blue Comet", "Grand March", "Echo Valley", "Candy Heart", "Gin Hoshi"), rows(rv, 3));
        List<String> all = TestHost.texts(main.findViewById(R.id.ll_search));
        // Each kind shows its count in brackets, along with the artist and album rows.
        assertTrue(all.containsAll(asList("(3)", "(2)", "(1)", "Fuyu Band", "Iris Lane", "Ocean Wind")));
        TestHost.tapRow(rv, 1);
        assertEquals("PlayerService action.ACTION_PLAY search 1 Grand March 3", played());
        TestHost.tapRow(main.findViewById(R.id.rv_search_artist), 1);
        assertEquals("SongByCatActivity Artist 9 Iris Lane", opened(main));
        TestHost.tapRow(main.findViewById(R.id.rv_search_albums), 0);
        assertEquals("SongByCatActivity Albums 6 Ocean Wind", opened(main));
        // Each entry holds a see-all link, the list it opens and the rows expected. The songs link
        // is the last, and its list stays open so it can be tapped after the loop.
        int[][] links = {{R.id.tv_search_artist, R.id.rv_cat, 2}, {R.id.tv_search_albums, R.id.rv_albums, 1},
                {R.id.tv_search_songs_all, R.id.rv_song_by_cat, 3}};
        for (int[] l : links) {
            main.findViewById(l[0]).performClick();
            TestHost.waitFor(() -> true);
            rows(rv = list(main, l[1]), l[2]);
            // Back after the artist and album lists returns to the search screen for the next
            // link.
            if (l[2] < 3) main.onBackPressed();
        }
        TestHost.tapRow(rv, 2);
        // Songs opened from the search carry a source made of search_songs followed by the query.
        assertEquals("PlayerService action.ACTION_PLAY search_songsan 2 Candy Heart 3", played());
    }

    @Test
    public void serverPlaylistsPageFilterAndPlay() throws Exception {
        startMain();
        drawer(R.id.nav_playlist);
        RecyclerView rv = list(main, R.id.rv_albums);
        assertTrue(rows(rv, 11).containsAll(asList("Workout", "Study", "Road Trip")));
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        TestHost.remade(shown.get(shown.size() - 1)); // its view made again starts over at page 1
        rows(rv = list(main, R.id.rv_albums), 11);
        search("night", true);
        assertEquals(asList("Night Drive"), rows(rv, 1));
        TestHost.tapRow(rv, 0);
        // The started intent is run as SongByServerPlaylistActivity, which the assignment shows to
        // be a SongByCatActivity.
        SongByCatActivity a = TestHost.start(SongByServerPlaylistActivity.class, shadowOf(main).getNextStartedActivity());
        rv = list(a, R.id.rv_song_by_cat);
        assertEquals(asList("Neon Drive", "Fuyu Band"), rows(rv, 3).subList(0, 2));
        TestHost.tapRow(rv, 2);
        assertEquals("PlayerService action.ACTION_PLAY Playlist9 2 Morning Blue 3", played());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void songsOfBannerCategoryAlbumArtistAndPush() throws Exception {
        startMain();
        ((View) main.findViewById(R.id.iv_banner).getParent()).performClick();
        Intent b = shadowOf(main).getNextStartedActivity();
        // Four starts: the banner's own intent, then category 1, album 4, and artist 2 as if from
        // a push.
        Intent[] starts = {b, new Intent().putExtra("type", "Categories").putExtra("id", "1"),
                new Intent().putExtra("type", "Albums").putExtra("id", "4"),
                new Intent().putExtra("type", "Artist").putExtra("id", "2").putExtra("isPush", true)};
        // The banner's expected text is built from its own intent: its id and the title of its
        // second song. The other sources are the type followed by the id.
        String[] played = {"Banner" + b.getStringExtra("id") + " 1 " + ((List<Song>) b.getSerializableExtra("songs")).get(1).getTitle() + " 3",
                "Categories1 1 Star Road 3", "Albums4 1 Hero's Return 3", "Artist2 1 Hero's Return 4"};
        SongByCatActivity a = null;
        for (int k = 0; k < 4; k++) {
            a = TestHost.start(SongByCatActivity.class, starts[k]);
            RecyclerView rv = list(a, R.id.rv_song_by_cat);
            // The pushed artist lists four songs, and the other screens three.
            rows(rv, k < 3 ? 3 : 4);
            TestHost.tapRow(rv, 1);
            assertEquals("PlayerService action.ACTION_PLAY " + played[k], played());
            a.onBackPressed();
        }
        // Back from the pushed screen, the last one started, starts MainActivity with no extras.
        assertEquals("MainActivity null null null", opened(a));
    }

    /** Drawer item (or minus a dashboard tab's name), its list, the list's rows. */
    static final int[][] SCREENS = {{R.id.nav_allsongs, R.id.rv_song_by_cat, 23}, {R.id.nav_albums, R.id.rv_albums, 12},
            {R.id.nav_artist, R.id.rv_cat, 12}, {R.id.nav_playlist, R.id.rv_albums, 11},
            {-R.string.categories, R.id.rv_cat, 11}, {-R.string.latest, R.id.rv_song_by_cat, 23}};

    RecyclerView open(int[] s) throws Exception {
        // A negative first entry stands for a tab: home is opened first so that the dashboard's
        // bar exists, and then the tab is tapped.
        if (s[0] > 0) drawer(s[0]);
        else {
            drawer(R.id.nav_home);
            tab(-s[0]);
        }
        return list(main, s[1]);
    }

    @Test
    public void noNetworkOrServerErrorShowsItsViewAndRetryLoads() throws Exception {
        startMain();
        for (String fault : new String[]{"Internet is not connected", "Could not reach the server. Please try again later."})
            for (int[] s : SCREENS) {
                // Each screen meets two faults in turn, no network or an address where nothing
                // listens, and must show that fault's message in the list's parent.
                if (fault.startsWith("I")) TestHost.network(false);
                else AppState.baseUrl = "http://127.0.0.1:1";
                RecyclerView rv = open(s);
                View root = (View) rv.getParent();
                assertTrue(TestHost.waitFor(() -> TestHost.texts(root).contains(fault)));
                // Both faults are undone before Try Again is pressed, which must then load every
                // row.
                TestHost.network(true);
                AppState.baseUrl = server.url();
                root.findViewById(R.id.btn_empty_try).performClick();
                rows(rv, s[2]);
            }
    }

    @Test
    public void aPageAskedOfflineLoadsOnceOnlineAgain() throws Exception {
        startMain();
        int[] id = {0};
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // The cut is armed only once id matches the opened list. For search cases, id is
                // set only after the screen opens, so only the results view created by the search
                // trips it.
                if (v.findViewById(id[0]) != null) TestHost.network(false); // after the first page's request
            }
        }, false);
        // A fourth value marks a search case. The search for a space starts paging again from page
        // 1, so that first page is requested while online.
        int[] albumSearch = {R.id.nav_albums, R.id.rv_albums, 12, 1}, artistSearch = {R.id.nav_artist, R.id.rv_cat, 12, 1};
        for (int[] s : asList(SCREENS[0], SCREENS[1], SCREENS[2], SCREENS[4], albumSearch, artistSearch)) {
            id[0] = s.length > 3 ? 0 : s[1];
            open(s);
            id[0] = s[1];
            if (s.length > 3) search("%20", true);
            RecyclerView rv = list(main, s[1]);
            assertTrue(TestHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 10));
            touch(rv, rv.getHeight() * .9f, rv.getHeight() * .1f); // the next page is asked offline
            TestHost.waitFor(() -> true);
            TestHost.network(true);
            rv.scrollToPosition(0); // back up, to drag down again
            // Back online, dragging again must load the missed page and end with every row.
            rows(rv, s[2]);
        }
    }

    @Test
    public void refusedReplyShowsTheUnauthorisedDialog() throws Exception {
        startMain();
        server.refuse = true;
        // Every list screen, and then a started album screen, must meet the refusing server with
        // the unauthorized dialog. Each dialog is dismissed before the next screen opens.
        for (int[] s : SCREENS) {
            open(s);
            assertTrue(TestHost.waitFor(() -> TestHost.dialogTexts().contains("Unauthorized Access")));
            ShadowDialog.getLatestDialog().dismiss();
        }
        TestHost.start(SongByCatActivity.class, new Intent().putExtra("type", "Albums").putExtra("id", "1"));
        assertTrue(TestHost.waitFor(() -> TestHost.dialogTexts().contains("Unauthorized Access")));
    }
}
