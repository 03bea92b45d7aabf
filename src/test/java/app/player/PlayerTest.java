/*
 * Tests PlayerService through the intents the app itself sends: PlayerBase.run passes each intent
 * handed to startService into one service instance. plays() waits until the shared ExoPlayer is
 * playing a given position of the queue. The tests cover tapping list rows, the panel's next,
 * previous, play and seek controls, and a queue that grows with a list's next page. They also
 * cover replaying the same song against a queue that was replaced, the playing mark in lists, and
 * what leaving the main screen does to a playing or paused player. AppState's playList and
 * playPosition form the queue that the lists, panel and service all share.
 */
package app.player;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RecentSongStore;
import com.google.android.exoplayer2.MediaItem;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestHost;
import app.items.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song tapped in a list plays through PlayerService; the panel drives the queue. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerBase {

    @Test
    public void songTappedInAllSongsPlaysIsMarkedRecordedAndPanelMovesThroughTheQueue() throws Exception {
        open(R.id.nav_allsongs);
        row(R.id.rv_song_by_cat, 1).performClick();
        // Tapping row 1 sends ACTION_PLAY; the player then loads that song's "/mp3/<id>.mp3" URI
        // and the panel shows its title.
        assertEquals(PlayerService.ACTION_PLAY, run());
        assertTrue(plays(1));
        Song song = AppState.playList.get(1);
        assertTrue(uri().endsWith("/mp3/" + song.getId() + ".mp3"));
        assertEquals(song.getTitle(), ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
        // Only the playing row shows the mark; row 2 is checked to make sure the mark was not set
        // on every row.
        assertEquals(View.VISIBLE, row(R.id.rv_song_by_cat, 1).findViewById(R.id.iv_song_playing).getVisibility());
        assertEquals(View.GONE, row(R.id.rv_song_by_cat, 2).findViewById(R.id.iv_song_playing).getVisibility());
        // The played song is at the top of the recent list when it is read with a limit of "50".
        assertEquals(song.getId(), new RecentSongStore(main).getRecent(true, "50").get(0).getId());
        main.findViewById(R.id.ib_player_next).performClick();
        run();
        assertTrue(plays(2));
        main.findViewById(R.id.ib_player_previous).performClick();
        run();
        assertTrue(plays(1));
        SeekBar bar = main.findViewById(R.id.sb_player);
        // A maximum above 900 means that setting it back by 100 lands near the end; releasing the
        // bar sends ACTION_SEEKTO, and the short remainder then plays out.
        assertTrue(bar.getMax() > 900);
        bar.setProgress(bar.getMax() - 100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(PlayerService.ACTION_SEEKTO, run());
        assertTrue(PlayerService.exoPlayer.getCurrentPosition() >= bar.getMax() - 100);
        // No button is pressed here: the player moves from position 1 to 2 when the song ends.
        assertTrue("the end of a song moves on", plays(2));
        assertEquals(AppState.playList.get(2).getTitle(),
                ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
    }

    @Test
    public void queueGrownByTheNextPageReachesThePlayer() throws Exception {
        open(R.id.nav_allsongs);
        // Row 9 is tapped; the queue then has to grow to at least 20 songs from the list's next
        // page before the player moves on to position 10.
        row(R.id.rv_song_by_cat, 9).performClick();
        run();
        assertTrue(plays(9));
        assertTrue(TestHost.waitFor(() -> AppState.playList.size() >= 20));
        assertTrue(plays(10));
        // Position 10 must play its own URI, which proves the appended songs reached the player's
        // queue.
        assertTrue(uri().endsWith("/mp3/" + AppState.playList.get(10).getId() + ".mp3"));
    }

    @Test
    public void sameSongGoesOnUnlessTheQueueWasReplaced() throws Exception {
        row(R.id.rv_home_songs, 0).performClick();
        run();
        assertTrue(plays(0));
        MediaItem first = PlayerService.exoPlayer.getCurrentMediaItem();
        row(R.id.rv_home_songs, 0).performClick();
        run();
        // Tapping the same row again keeps the same MediaItem instance, so the song carries on
        // instead of starting over.
        assertSame(first, PlayerService.exoPlayer.getCurrentMediaItem());
        for (int i = 1; i <= 2; i++) {
            main.findViewById(R.id.ib_player_next).performClick();
            run();
            assertTrue(plays(i));
        }
        first = PlayerService.exoPlayer.getCurrentMediaItem();
        main.findViewById(R.id.ib_player_play).performClick();
        run();
        open(R.id.nav_home);
        row(R.id.rv_home_recent, 0).performClick();
        run();
        assertEquals("home_recent", AppState.playListType);
        assertTrue(plays(0));
        // Tapping the recent row replaces the queue, so a new MediaItem is made even though its
        // URI matches the song that was playing.
        assertNotSame(first, PlayerService.exoPlayer.getCurrentMediaItem());
        assertEquals(first.localConfiguration.uri, PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri);
        Song oldest = AppState.playList.get(2);
        // Adding the oldest queued song again moves it to the top of the recent row, so row 0 now
        // stands for a different song.
        new RecentSongStore(main).addRecent(oldest); // the recent row's order changes between visits
        open(R.id.nav_home);
        TestHost.waitFor(() -> true);
        row(R.id.rv_home_recent, 0).performClick();
        run();
        assertTrue(plays(0));
        assertTrue(uri().endsWith("/mp3/" + oldest.getId() + ".mp3"));
    }

    @Test
    public void playingMarkFollowsThePlayerInLatestAndASongScreen() throws Exception {
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(4).performClick();
        RecyclerView latest = (RecyclerView) row(R.id.rv_song_by_cat, 0).getParent();
        // Opens an album's song screen with type "Albums" and id "4", next to the latest list
        // reached through the fifth dashboard child.
        RecyclerView album = TestHost.start(SongByCatActivity.class, new Intent().putExtra("type", "Albums")
                .putExtra("id", "4")).findViewById(R.id.rv_song_by_cat);
        for (RecyclerView list : new RecyclerView[]{latest, album}) {
            // The album pass stops the main screen, as it would be when a song screen covers it.
            if (list == album) screen.pause().stop(); // the song screen is over the main screen
            TestHost.waitFor(() -> list.getAdapter().getItemCount() >= 3);
            TestHost.tapRow(list, 0);
            run();
            main.findViewById(R.id.ib_player_next).performClick();
            run();
            assertTrue(plays(1));
            // After next, the mark leaves row 0 and moves to row 1, following the player rather
            // than the tap.
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_song_playing).getVisibility());
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_song_playing).getVisibility());
        }
        screen.start().resume(); // back from the song screen
        TestHost.waitFor(() -> true);
        // The current song now comes from the album's queue, so row 1 of the latest list no longer
        // shows the mark after the main screen comes back.
        assertEquals(View.GONE, latest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_song_playing).getVisibility());
    }

    @Test
    public void leavingTheScreenStopsAndReleasesOnlyAPausedPlayer() throws Exception {
        open(R.id.nav_allsongs);
        row(R.id.rv_song_by_cat, 0).performClick();
        run();
        assertTrue(plays(0));
        screen.pause().stop().destroy();
        // Destroying the screen while a song plays sends no intent, so playback goes on.
        assertNull(shadowOf(main).getNextStartedService());
        setUp();
        main.findViewById(R.id.ib_player_play).performClick();
        run();
        // The play button pauses the running player; the screen is then destroyed while the player
        // is paused.
        assertFalse(PlayerService.exoPlayer.getPlayWhenReady());
        screen.pause().stop().destroy();
        assertEquals(PlayerService.ACTION_STOP, run());
        // With the player paused, leaving the screen sends ACTION_STOP, and the service then
        // releases the player and clears the static field.
        assertNull(PlayerService.exoPlayer);
    }
}
