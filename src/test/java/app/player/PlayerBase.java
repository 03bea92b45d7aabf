package app.player;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.google.android.exoplayer2.C;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.TestHost;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of the player tests: main screen, taps, the recorded service intents run. */
abstract class PlayerBase {
    ActivityController<MainActivity> screen;
    MainActivity main;
    ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        TestHost.mp3Decoder();
        screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = screen.get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        AppState.playList.clear();
        AppState.playListType = "";
        AppState.playPosition = 0;
        AppState.isNewList = false;
        AppState.isOnline = true;
        BusProvider.getBus().removeAllStickyEvents();
    }

    /** Runs the intent the app last gave startService in the (one) PlayerService. */
    Intent run() throws Exception {
        Intent intent = shadowOf(main).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return intent;
    }

    /** The row at position of the song list of the screen on top, once shown. */
    View row(int position) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        TestHost.waitFor(() -> (list[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getView().findViewById(R.id.rv_song_by_cat)) != null
                && list[0].findViewHolderForAdapterPosition(position) != null);
        return list[0].findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the player plays the queue's song at position with its audio decoded. */
    boolean plays(int position) throws Exception {
        return TestHost.waitFor(() -> PlayerService.exoPlayer != null && PlayerService.exoPlayer.isPlaying()
                && PlayerService.exoPlayer.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO)
                && AppState.playPosition == position);
    }
}
