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

/** Job 21: own playlists from the drawer's "my playlist". */
@RunWith(RobolectricTestRunner.class)
public class OwnPlaylistTest {
    MainActivity main;

    @After
    public void reset() {
        AppState.playList = new ArrayList<>();
        System.err.println("T1 " + System.currentTimeMillis());
        AppState.playPosition = 0;
        System.err.println("T2 " + System.currentTimeMillis());
        AppState.playListType = "";
        System.err.println("T3 " + System.currentTimeMillis());
        BusProvider.getBus().removeAllStickyEvents();
        System.err.println("T4 " + System.currentTimeMillis());
    }

    Dialog addDialog(String name) throws Exception {
        server();
        System.err.println("T5 " + System.currentTimeMillis());
        if (main == null) main = start(MainActivity.class, new Intent());
        System.err.println("T6 " + System.currentTimeMillis());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_myplaylist, 0);
        System.err.println("T7 " + System.currentTimeMillis());
        waitFor(() -> main.findViewById(R.id.button_add_myplaylist) != null);
        System.err.println("T8 " + System.currentTimeMillis());
        main.findViewById(R.id.button_add_myplaylist).performClick();
        System.err.println("T9 " + System.currentTimeMillis());
        Dialog d = ShadowDialog.getLatestDialog();
        System.err.println("T10 " + System.currentTimeMillis());
        ((EditText) d.findViewById(R.id.et_dialog_addplay)).setText(name);
        System.err.println("T11 " + System.currentTimeMillis());
        d.findViewById(R.id.button_addplay_add).performClick();
        System.err.println("T12 " + System.currentTimeMillis());
        return d;
    }

    @Test
    public void blankNameAddsNothingAndKeepsTheDialogOpen() throws Exception {
        for (String blank : new String[]{"", "   "}) assertTrue(addDialog(blank).isShowing());
        System.err.println("T13 " + System.currentTimeMillis());
        assertTrue(new RecentSongStore(main).getPlaylists(false).isEmpty());
        System.err.println("T14 " + System.currentTimeMillis());
    }

    @Test
    public void songPutIntoPlaylistPlaysFromIt() throws Exception {
        assertFalse(addDialog("Road Trip").isShowing());
        System.err.println("T15 " + System.currentTimeMillis());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        System.err.println("T16 " + System.currentTimeMillis());
        assertTrue(waitFor(() -> main.findViewById(R.id.rv_home_songs) != null
                && ((RecyclerView) main.findViewById(R.id.rv_home_songs)).getChildCount() > 0));
        tapRow(main.findViewById(R.id.rv_home_songs), 0);
        System.err.println("T17 " + System.currentTimeMillis());
        String title = AppState.playList.get(AppState.playPosition).getTitle();
        System.err.println("T18 " + System.currentTimeMillis());
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        main.findViewById(R.id.ib_player_add_playlist).performClick();
        System.err.println("T19 " + System.currentTimeMillis());
        ((AlertDialog) main.dialog).getListView().performItemClick(null, 0, 0);
        System.err.println("T20 " + System.currentTimeMillis());
        player.destroy();
        System.err.println("T21 " + System.currentTimeMillis());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_myplaylist, 0);
        System.err.println("T22 " + System.currentTimeMillis());
        waitFor(() -> main.findViewById(R.id.rv_myplaylist) != null);
        System.err.println("T23 " + System.currentTimeMillis());
        assertTrue(texts(main.findViewById(R.id.rv_myplaylist)).contains("Road Trip"));
        System.err.println("T24 " + System.currentTimeMillis());
        tapRow(main.findViewById(R.id.rv_myplaylist), 0);
        System.err.println("T25 " + System.currentTimeMillis());
        SongByOFFPlaylistActivity list = start(SongByOFFPlaylistActivity.class, nextStarted(main));
        System.err.println("T26 " + System.currentTimeMillis());
        RecyclerView songs = list.findViewById(R.id.rv_song_by_cat);
        System.err.println("T27 " + System.currentTimeMillis());
        waitFor(() -> songs.getChildCount() > 0);
        System.err.println("T28 " + System.currentTimeMillis());
        assertTrue(texts(songs).contains(title));
        System.err.println("T29 " + System.currentTimeMillis());
        AppState.playList = new ArrayList<>();
        System.err.println("T30 " + System.currentTimeMillis());
        tapRow(songs, 0);
        System.err.println("T31 " + System.currentTimeMillis());
        Intent play = shadowOf(list).getNextStartedService();
        System.err.println("T32 " + System.currentTimeMillis());
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        System.err.println("T33 " + System.currentTimeMillis());
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        System.err.println("T34 " + System.currentTimeMillis());
        assertEquals(title, AppState.playList.get(0).getTitle());
        System.err.println("T35 " + System.currentTimeMillis());
        assertEquals(1, AppState.playList.size());
        System.err.println("T36 " + System.currentTimeMillis());
    }
}
