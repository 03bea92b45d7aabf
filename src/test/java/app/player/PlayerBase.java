package app.player;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.google.android.exoplayer2.C;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.TestHost;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of the player tests: the main screen, taps, the app's service intents run. */
abstract class PlayerBase {
    ActivityController<MainActivity> screen;
    MainActivity main;
    ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        TestHost.mp3Decoder();
        // Earlier tests' screens stay registered on the default bus and would take its sticky event.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = screen.get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (!main.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        AppState.playList.clear();
        AppState.playListType = "";
        AppState.playPosition = 0;
        AppState.isNewList = false;
        AppState.isOnline = true;
        BusProvider.getBus().removeAllStickyEvents();
    }

    void open(int drawerItem) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(drawerItem));
    }

    /** Runs the next intent the app gave startService in the (one) PlayerService; returns its action. */
    String run() {
        Intent intent = shadowOf(main).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return intent.getAction();
    }

    /** The row at position of a list of the screen on top, scrolled to and laid out. */
    View row(int list, int position) throws Exception {
        RecyclerView[] view = new RecyclerView[1];
        TestHost.waitFor(() -> (view[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getView().findViewById(list)) != null && view[0].getAdapter() != null
                && view[0].getAdapter().getItemCount() > position);
        view[0].scrollToPosition(position);
        TestHost.waitFor(() -> view[0].findViewHolderForAdapterPosition(position) != null);
        return view[0].findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the player plays the queue's song at position with its audio track decoded. */
    static boolean plays(int position) throws Exception {
        return TestHost.waitFor(() -> PlayerService.exoPlayer != null && PlayerService.exoPlayer.isPlaying()
                && PlayerService.exoPlayer.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO)
                && AppState.playPosition == position);
    }

    static String uri() {
        return PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
