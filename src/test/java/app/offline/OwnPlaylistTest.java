/*
 * Checks the drawer's own playlists end to end: making one through the add dialog, refusing a
 * blank name, showing playlists stored while the screen was paused, and putting the playing song
 * into a playlist from the player panel. addDialog is the shared entry point. It starts the main
 * screen only if none is set, opens the playlist item, types the name and presses add, and returns
 * the dialog so callers can see whether it closed. RecentSongStore is read and written directly to
 * check what the screens saved.
 */
package app.offline;

import static app.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dorvaza.onlinemp3.*;
import com.dorvaza.utils.*;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Own playlists from the drawer's "my playlist". */
@RunWith(RobolectricTestRunner.class)
public class OwnPlaylistTest {
    /**
     * When a test sets this before calling addDialog, addDialog reuses that screen instead of
     * starting a second one.
     */
    MainActivity main;
    ServiceController<PlayerService> player;

    @After
    public void reset() {
        AppState.playList = new ArrayList<>();
        AppState.playPosition = 0;
        AppState.playListType = "";
        AppState.isNewList = AppState.isPlayStarted = false;
        if (player != null) player.destroy();
        BusProvider.getBus().removeAllStickyEvents();
    }

    /**
     * Calls server() each time, so the fake backend is running even when the test did not set it
     * up.
     */
    Dialog addDialog(String name) throws Exception {
        server();
        if (main == null) main = start(MainActivity.class, new Intent());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_myplaylist, 0);
        // The add button only exists once the playlist fragment is attached, so the test waits for
        // it before clicking.
        waitFor(() -> main.findViewById(R.id.button_add_myplaylist) != null);
        main.findViewById(R.id.button_add_myplaylist).performClick();
        // The latest dialog is the one that the add button has just shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_addplay)).setText(name);
        d.findViewById(R.id.button_addplay_add).performClick();
        return d;
    }

    @Test
    public void blankNameAddsNothingAndKeepsTheDialogOpen() throws Exception {
        server();
        // Built through a controller so that this test can later pause and resume the same screen
        // that addDialog uses.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // A name made only of spaces keeps the dialog open, and the store must stay empty.
        assertTrue(addDialog("   ").isShowing());
        RecentSongStore store = new RecentSongStore(main);
        assertTrue(store.getPlaylists(false).isEmpty());
        // Written straight to the store and not through the UI, so the list can only show it by
        // reloading when the screen resumes.
        store.addPlaylist("Gym", false); // added elsewhere while the list is paused
        screen.pause().resume();
        assertTrue(waitFor(() -> texts(main.findViewById(R.id.rv_myplaylist)).contains("Gym")));
    }

    @Test
    public void songPutIntoPlaylistPlaysFromIt() throws Exception {
        // A non-blank name closes the dialog once the playlist is added.
        assertFalse(addDialog("Road Trip").isShowing());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.rv_home_songs) != null
                && ((RecyclerView) main.findViewById(R.id.rv_home_songs)).getChildCount() > 0));
        tapRow(main.findViewById(R.id.rv_home_songs), 0);
        // Tapping the home row fills AppState's queue, so the title is read from the current
        // position before the service runs.
        String title = AppState.playList.get(AppState.playPosition).getTitle();
        player = Robolectric.buildService(PlayerService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // The panel's add button shows a list dialog of playlists; item 0 is the playlist made
        // above.
        main.findViewById(R.id.ib_player_add_playlist).performClick();
        ((AlertDialog) main.dialog).getListView().performItemClick(null, 0, 0);

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_myplaylist, 0);
        waitFor(() -> main.findViewById(R.id.rv_myplaylist) != null);
        assertTrue(texts(main.findViewById(R.id.rv_myplaylist)).contains("Road Trip"));
        tapRow(main.findViewById(R.id.rv_myplaylist), 0);
        SongByOFFPlaylistActivity list = start(SongByOFFPlaylistActivity.class, nextStarted(main));
        RecyclerView songs = list.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> songs.getChildCount() > 0);
        assertTrue(texts(songs).contains(title));
        // The queue is emptied so that the checks below prove the tap rebuilt it from the playlist
        // alone: one song, with the stored title.
        AppState.playList = new ArrayList<>();
        tapRow(songs, 0);
        Intent play = shadowOf(list).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(title, AppState.playList.get(0).getTitle());
        assertEquals(1, AppState.playList.size());
    }
}
