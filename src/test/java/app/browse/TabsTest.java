package app.browse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.TestHost;
import app.items.Song;

import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RecentSongStore;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-7: the dashboard's Recent, Categories and Latest tabs. */
public class TabsTest extends Browse {

    @Test
    public void categoriesTabPagesFiltersAndOpensSongs() throws Exception {
        startMain();
        tab(R.string.categories);
        RecyclerView rv = rows(main, top(), R.id.rv_cat, 11);
        assertTrue(TestHost.texts(rv).containsAll(names("categories", "category_name", 0, 6)));
        search("piano", false);
        assertEquals(Arrays.asList("Piano"), TestHost.texts(rv));
        tap(rv, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Categories 6 Piano", open.getStringExtra("type") + " " + open.getStringExtra("id") + " " + open.getStringExtra("name"));
    }

    @Test
    public void latestTabPlaysAndRecentTabListsThePlayed() throws Exception {
        startMain();
        tab(R.string.latest);
        RecyclerView rv = rows(main, top(), R.id.rv_song_by_cat, 23);
        assertEquals("Evening Star", TestHost.texts(rv).get(0));
        tap(rv, 1);
        assertEquals("action.ACTION_PLAY", shadowOf(main.getApplication()).getNextStartedService().getAction());
        assertEquals("latest 1 23", AppState.playListType + " " + AppState.playPosition + " " + AppState.playList.size());
        Song a = AppState.playList.get(0), b = AppState.playList.get(2);
        RecentSongStore store = new RecentSongStore(main);
        store.addRecent(a);
        store.addRecent(b);
        tab(R.string.recent);
        rv = rows(main, top(), R.id.rv_recent, 2);
        assertEquals(Arrays.asList(b.getTitle(), b.getArtist(), a.getTitle(), a.getArtist()), TestHost.texts(rv));
        search(a.getTitle().substring(2), false);
        assertEquals(Arrays.asList(a.getTitle(), a.getArtist()), TestHost.texts(rv));
        tap(rv, 0);
        assertEquals("action.ACTION_PLAY", shadowOf(main.getApplication()).getNextStartedService().getAction());
        assertEquals("recent 1 " + a.getId(), AppState.playListType + " " + AppState.playPosition + " " + AppState.playList.get(1).getId());
    }
}
