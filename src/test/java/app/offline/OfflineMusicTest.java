/*
 * Drives the offline-music path under Robolectric from start to finish. A content provider
 * registered for the "media" authority answers the artist query and each artist's song query. The
 * main screen must open OfflineMusicActivity from its dashboard button and from its drawer item.
 * Tapping an artist and then a song must start PlayerService with ACTION_PLAY, and the service is
 * then built from that intent so its player's current item can be checked against the song's file
 * path. The AppState statics, the sticky bus events and any built service are reset after each
 * test.
 */
package app.offline;

import static app.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.dorvaza.onlinemp3.*;
import com.dorvaza.utils.AppState;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The device's music, from the drawer's "music library" and the dashboard's centre button. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMusicTest {
    /**
     * Kept so reset can destroy the service; it stays null when the test fails before building
     * one.
     */
    org.robolectric.android.controller.ServiceController<PlayerService> player;

    /** The device's media store (the host's part): two artists and their files. */
    public static class Media extends ContentProvider {
        /**
         * Chooses the answer by the URI path alone: a path ending in "artists" gives two artist
         * rows, and any other URI is treated as a song query whose first selection argument is the
         * artist id.
         */
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            if (uri.getPath().endsWith("artists")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "artist"});
                c.addRow(new Object[]{1L, "Aoi"});
                c.addRow(new Object[]{2L, "Kenji"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "duration", "_data"});
            // Only artist id "2", the second artist row, has songs; any other id returns the
            // header with no rows, which is an empty list.
            if ("2".equals(args[0])) {
                c.addRow(new Object[]{"7", "Snow", "Kenji", 95000L, "/sdcard/Music/snow.mp3"});
                c.addRow(new Object[]{"8", "Wind", "Kenji", 61000L, "/sdcard/Music/wind.mp3"});
            }
            return c;
        }
        /**
         * Returning true marks the provider as loaded; the write methods below do nothing because
         * the screens only read.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void reset() {
        // AppState fields are statics that outlive a single test, so each one is set back to its
        // starting value here: empty lists, position 0, online.
        AppState.artistList.clear();
        AppState.playList = new ArrayList<>();
        AppState.playPosition = 0;
        AppState.playListType = "";
        AppState.isOnline = true;
        AppState.isNewList = AppState.isPlayStarted = false;
        if (player != null) player.destroy();
        // Sticky events left on the shared bus would be handed to the screens of the next test.
        com.dorvaza.utils.BusProvider.getBus().removeAllStickyEvents();
    }

    @Test
    public void deviceArtistSongPlaysItsFile() throws Exception {
        // Registered before any activity starts, so the screens' media queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
        server();
        MainActivity main = start(MainActivity.class, new Intent());
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(2).performClick();
        // The third child of the dashboard's space row opens the offline music screen; reading the
        // started intent here uses it up, so the next nextStarted call returns the drawer's
        // intent.
        assertEquals(OfflineMusicActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_music_library, 0);
        OfflineMusicActivity music = start(OfflineMusicActivity.class, nextStarted(main));
        assertTrue(texts(music.findViewById(R.id.tab_offline)).containsAll(
                Arrays.asList(music.getString(R.string.artist), music.getString(R.string.myplaylist))));
        // Artists load asynchronously, so the test polls until both rows are laid out instead of
        // checking at once.
        assertTrue(waitFor(() -> ((RecyclerView) music.findViewById(R.id.rv_cat)).getChildCount() == 2));
        assertTrue(texts(music.findViewById(R.id.rv_cat)).containsAll(Arrays.asList("Aoi", "Kenji")));
        // Remakes the first fragment's view to check that the artist rows are shown again and not
        // only on the first creation.
        remade(music.getSupportFragmentManager().getFragments().get(0)); // its view made again shows them again
        assertTrue(waitFor(() -> texts(music.findViewById(R.id.rv_cat)).containsAll(Arrays.asList("Aoi", "Kenji"))));

        // Row 1 is the artist with id 2, the only id the provider gives songs for.
        tapRow(music.findViewById(R.id.rv_cat), 1);
        SongByOfflineActivity songs = start(SongByOfflineActivity.class, nextStarted(music));
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertTrue(texts(list).containsAll(Arrays.asList("Snow", "Wind")));
        // Row 1 is the second song row, so the expected path below is that row's "_data" value
        // with a file scheme added.
        tapRow(list, 1);
        Intent play = shadowOf(songs).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        // startCommand(0, 1) passes no flags and start id 1, as the system would for a first
        // start.
        player = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        assertEquals("file:///sdcard/Music/wind.mp3", PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
