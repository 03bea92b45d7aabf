package app.player;

import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RecentSongStore;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestHost;
import app.items.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerBase {

    @Test
    public void songTappedInAllSongsPlaysAndPanelMovesThroughTheQueue() throws Exception {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_allsongs));
        row(1).performClick();
        run();
        assertTrue(plays(1));
        Song song = AppState.playList.get(1);
        System.out.println("queue " + AppState.playList.size() + " " + AppState.playListType + " uri " + PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri);
        System.out.println("counters " + PlayerService.exoPlayer.getAudioDecoderCounters().renderedOutputBufferCount);
        assertEquals(song.getTitle(), ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
        System.out.println("marked " + row(1).findViewById(R.id.iv_song_playing).getVisibility() + " other " + row(2).findViewById(R.id.iv_song_playing).getVisibility());
        System.out.println("seek max " + ((SeekBar) main.findViewById(R.id.sb_player)).getMax());
        assertEquals(song.getId(), new RecentSongStore(main).getRecent(true, "50").get(0).getId());
        main.findViewById(R.id.ib_player_next).performClick();
        run();
        assertTrue(plays(2));
        main.findViewById(R.id.ib_player_previous).performClick();
        run();
        assertTrue(plays(1));
        assertTrue(plays(2));
        System.out.println("recent " + new RecentSongStore(main).getRecent(true, "50").size());
    }
}
