/*
 * Plays songs from the all-songs list through PlayerBase's screen and service helpers, then uses
 * the player panel's star and download buttons to fill RecentSongStore. The favourites and
 * downloads screens read that store back, filter it with the toolbar search, and queue its songs
 * into the player. Each play is checked with plays(), which waits for the player to reach a queue
 * position, and with uri(), the current item's URI. The downloads test restarts the main screen
 * offline to see the stored files queued in place of the server's songs.
 */
package app.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RecentSongStore;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.TestHost;
import app.fragments.DownloadsFragment;
import app.items.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel fills favourites and downloads; their screens list, filter and play them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndDownloadsTest extends PlayerBase {

    @Test
    public void panelMarksFavouritesThatTheScreenListsFiltersAndPlays() throws Exception {
        open(R.id.nav_allsongs);
        row(R.id.rv_song_by_cat, 0).performClick();
        run();
        assertTrue(plays(0));
        Song first = AppState.playList.get(0);
        View star = main.findViewById(R.id.ib_player_favourite);
        // The first two clicks star and then unstar the first song, so the store is empty; the
        // third click stars it for good.
        star.performClick();
        star.performClick();
        RecentSongStore store = new RecentSongStore(main);
        assertTrue(store.getFavouriteSongs().isEmpty());
        star.performClick();
        main.findViewById(R.id.ib_player_next).performClick();
        run();
        assertTrue(plays(1));
        Song second = AppState.playList.get(1);
        star.performClick();
        // Starring the second song after the first gives two favourites, with the second being the
        // newer one.
        assertEquals(2, store.getFavouriteSongs().size());

        open(R.id.nav_favourite);
        // row waits until at least two rows exist; their parent is the favourites list itself.
        RecyclerView list = (RecyclerView) row(R.id.rv_song_by_cat, 1).getParent();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        // Filtering by the first title leaves one row, yet the tap plays queue position 1: the
        // queue is the whole favourites list, newest first, so the first song sits behind the
        // second one starred after it.
        search.setQuery(first.getTitle(), false);
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getItemCount() == 1));
        row(R.id.rv_song_by_cat, 0).performClick();
        run();
        assertEquals("fav", AppState.playListType);
        assertTrue(plays(1));
        assertTrue(uri().endsWith("/mp3/" + first.getId() + ".mp3"));
        star.performClick();
        star.performClick(); // un-starred and starred again: now the newest of the list
        open(R.id.nav_favourite);
        // After the first song is starred again it is at position 0, so row 1 is now the second
        // song.
        row(R.id.rv_song_by_cat, 1).performClick();
        run();
        assertTrue(plays(1));
        assertTrue(uri().endsWith("/mp3/" + second.getId() + ".mp3"));
    }

    @Test
    public void panelDownloadsTheSongThatTheScreenListsAndPlaysFromItsFile() throws Exception {
        // Granting the permission up front lets the download go ahead without a permission
        // request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(R.id.nav_allsongs);
        row(R.id.rv_song_by_cat, 0).performClick();
        run();
        assertTrue(plays(0));
        main.findViewById(R.id.ib_player_download).performClick();
        RecentSongStore store = new RecentSongStore(main);
        // The download finishes asynchronously; the store then holds one entry, with its file in
        // the app-named temp folder on external storage.
        assertTrue(TestHost.waitFor(() -> store.getDownloads().size() == 1));
        File file = new File(store.getDownloads().get(0).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/temp"),
                file.getParentFile());
        // More than 1000 bytes shows that real audio was written and not an empty file.
        assertTrue(file.length() > 1000);

        Song other = AppState.playList.get(1);
        File copy = new File(file.getParentFile(), other.getTitle() + ".mp3");
        Files.copy(file.toPath(), copy.toPath());
        // Every file in the folder, the download and its copy, is stored again, with the copy
        // linked to the second queued song.
        for (File f : file.getParentFile().listFiles()) // the store's order (newest first): the folder's reversed
            store.addDownload(f.equals(copy) ? other : AppState.playList.get(0), f.getPath());
        screen.pause().stop().destroy();
        AppState.playList.clear();
        TestHost.network(false);
        // The old screen is destroyed and the queue emptied with the network off, so the new
        // screen's queue can only come from the stored downloads.
        setUp(); // an offline start queues the downloads

        open(R.id.nav_downloads);
        row(R.id.rv_song_by_cat, 0).performClick();
        run();
        assertTrue(plays(0));
        assertEquals(Uri.fromFile(file.getParentFile().listFiles()[0]).toString(), uri());
    }

    @Test
    public void refusedStoragePermissionOpensNoDownloadsButATellingToast() throws Exception {
        open(R.id.nav_downloads);
        // Running the main looper first lets any fragment transaction happen, so the check below
        // sees the screen's final state.
        ShadowLooper.idleMainLooper();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof DownloadsFragment);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a denied result must show the error toast and still not open the
        // downloads.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
    }
}
