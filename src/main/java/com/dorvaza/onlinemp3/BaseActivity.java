/*
 * Builds the main screen: a toolbar with a drawer toggle and a sliding player panel that mirrors
 * the shared queue in AppState and sends control intents to PlayerService. The panel picks its
 * song from AppState.playList at AppState.playPosition. It reads play state, position and duration
 * straight from PlayerService.exoPlayer, listening to that player while resumed and polling it
 * every half second while it plays. Bus events, received between onStart and onStop, refresh the
 * panel when a song starts. Favourites, downloads and own playlists go through RecentSongStore,
 * which onCreate creates, so the other methods need onCreate to have run.
 */
package com.dorvaza.onlinemp3;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.dorvaza.utils.RecentSongStore;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.adapters.ListRows;
import app.items.Album;
import app.items.PlayEvent;
import app.items.Song;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The frame of the main screen: toolbar, navigation drawer, the content frame, and the sliding
 * player panel that shows the queue's song and drives PlayerService.
 */
public class BaseActivity extends AppCompatActivity {

    public NavigationView navigationView;
    public SlidingUpPanelLayout slidingPanel;
    /** The add-to-playlist dialog of the panel; null until it is first shown. */
    public Dialog dialog;
    public StartupHelper startupHelper;

    /**
     * Created in onCreate; every method that uses it depends on that having happened.
     */
    private RecentSongStore store;
    /**
     * The song the panel shows; null until showSong runs, and while it is null the panel's buttons
     * do nothing.
     */
    private Song panelSong;
    private TextView titleText, artistText, positionText, durationText;
    private ImageView thumbImage, songImage;
    private ImageButton playButton, favouriteButton;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar; updateControls then leaves the bar and position text
     * alone, so the thumb is not pulled back to the player's position mid-drag.
     */
    private boolean seeking;
    /**
     * The player instance that panelListener is attached to, kept so the listener can be removed
     * from that same instance after PlayerService.exoPlayer is replaced or the activity pauses.
     */
    private ExoPlayer listenedPlayer;
    /**
     * Bound to the main looper, so ticker runs on the UI thread, where the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The online and offline starts of the main screen. */
    public class StartupHelper {

        /** Online start: shows the song the queue is at, else the last played song. */
        public void loadOnline() {
            AppState.isOnline = true;
            Song song = queueSong();
            if (song != null) {
                showSong(song);
                return;
            }
            // setCurrentSong with the tag "last" makes this song a one-song queue unless it is
            // already in the queue.
            ArrayList<Song> recent = new ArrayList<Song>(store.getRecent(true, "1"));
            // Guards both an empty list and a null first entry.
            if (recent.size() > 0 && recent.get(0) != null) {
                setCurrentSong(recent.get(0), "last");
            }
        }

        /** Offline start: songs play from their files. */
        public void loadOffline() {
            AppState.isOnline = false;
        }
    }

    /**
     * updateControls reposts this runnable while playing, which forms the half-second loop;
     * removing it from the handler stops the loop.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateControls();
        }
    };

    /**
     * Each state change refreshes the controls, so the play icon updates at once; a pause also
     * stops the ticker, because updateControls posts it only while playing.
     */
    private final Player.Listener panelListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            updateControls();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateControls();
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            updateControls();
        }
    };

    private final View.OnClickListener panelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until a song is set, every button, favourite and download included, is ignored.
            if (panelSong == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.ib_player_play) {
                sendAction(PlayerService.ACTION_TOGGLE);
            } else if (id == R.id.ib_player_next) {
                sendAction(PlayerService.ACTION_NEXT);
            } else if (id == R.id.ib_player_previous) {
                sendAction(PlayerService.ACTION_PREVIOUS);
            } else if (id == R.id.ib_player_favourite) {
                toggleFavourite(panelSong);
            } else if (id == R.id.ib_player_download) {
                download(panelSong);
            } else if (id == R.id.ib_player_add_playlist) {
                showPlaylistDialog(panelSong);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        // The panel starts hidden at height 0 and appears only once showSong runs.
        showPanel(false);
        store = new RecentSongStore(this);
        startupHelper = new StartupHelper();

        titleText = findViewById(R.id.tv_player_title);
        artistText = findViewById(R.id.tv_player_artist);
        positionText = findViewById(R.id.tv_player_position);
        durationText = findViewById(R.id.tv_player_duration);
        thumbImage = findViewById(R.id.iv_player_thumb);
        songImage = findViewById(R.id.iv_player_image);
        playButton = findViewById(R.id.ib_player_play);
        favouriteButton = findViewById(R.id.ib_player_favourite);
        seekBar = findViewById(R.id.sb_player);

        playButton.setOnClickListener(panelClick);
        favouriteButton.setOnClickListener(panelClick);
        findViewById(R.id.ib_player_next).setOnClickListener(panelClick);
        findViewById(R.id.ib_player_previous).setOnClickListener(panelClick);
        findViewById(R.id.ib_player_download).setOnClickListener(panelClick);
        findViewById(R.id.ib_player_add_playlist).setOnClickListener(panelClick);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user need this, because updateControls sets the text itself
                // whenever it moves the bar.
                if (fromUser) {
                    positionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // seeking is cleared first so the next updateControls shows the player's position
                // again; the progress is in milliseconds, because updateControls sets the bar's
                // max to the duration in milliseconds.
                seeking = false;
                Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_SEEKTO);
                intent.putExtra(PlayerService.EXTRA_POSITION, (long) bar.getProgress());
                startService(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!BusProvider.getBus().isRegistered(this)) {
            BusProvider.getBus().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Paired with onStart, so bus events reach the activity only while it is started.
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no player yet, the panel keeps whatever onCreate or StartupHelper put there.
        if (PlayerService.exoPlayer != null) {
            Song song = queueSong();
            if (song != null) {
                showSong(song);
            }
        }
        // Re-attaches the listener that onPause removed.
        listenToPlayer();
        updateControls();
    }

    @Override
    protected void onPause() {
        // Stops polling and detaches from the player while paused; onResume restores both.
        handler.removeCallbacks(ticker);
        if (listenedPlayer != null) {
            listenedPlayer.removeListener(panelListener);
            listenedPlayer = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending ticker and closes an open add-to-playlist dialog before the window
        // goes away.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /** PlayerService started a song (the sticky Album event it posts for the lists). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongStarted(Album album) {
        Song song = queueSong();
        if (song != null) {
            showSong(song);
        }
        // The service may have created a new player, so the listener is moved to it.
        listenToPlayer();
        updateControls();
    }

    /** Fills the queue with the downloaded songs whose files exist, when the queue is empty. */
    public void loadOfflineContent() {
        // An existing queue is never replaced.
        if (AppState.playList.size() > 0) {
            return;
        }
        ArrayList<Song> songs = new ArrayList<>();
        for (Song song : store.getDownloads()) {
            // Skips songs with no path and songs whose file is gone, for example one deleted
            // outside the app.
            if (song.getPath() != null && new File(song.getPath()).exists()) {
                songs.add(song);
            }
        }
        if (songs.size() > 0) {
            AppState.playList.addAll(songs);
            // Marks the queue as a new list, as setCurrentSong does for a one-song queue.
            AppState.playListType = "download";
            AppState.playPosition = 0;
            AppState.isNewList = true;
        }
    }

    /** Shows the panel with the queue's song, or hides it when the queue is empty. */
    public void finishOfflineSetup() {
        Song song = queueSong();
        if (song != null) {
            showSong(song);
        } else {
            showPanel(false);
        }
    }

    /**
     * Only checks the permission and never asks for it; download returns silently when it is
     * missing.
     */
    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the song in the panel without playing it; the play button then plays it. A song that
     * is not in the queue becomes a queue of its own, with the tag as its source.
     */
    public void setCurrentSong(Song song, String tag) {
        // indexOf matches by equals. For a song at index 3 the queue is kept and playPosition
        // becomes 3; for a song not in the queue, the queue becomes just that song at 0.
        int pos = AppState.playList.indexOf(song);
        if (pos < 0) {
            AppState.playList.clear();
            AppState.playList.add(song);
            AppState.playListType = tag;
            AppState.isNewList = true;
            pos = 0;
        }
        AppState.playPosition = pos;
        showSong(song);
    }

    /** The queue's song at playPosition, or null. */
    private Song queueSong() {
        // A negative playPosition, or one past the end (for example after the queue was emptied),
        // gives null rather than throwing.
        int pos = AppState.playPosition;
        if (pos >= 0 && pos < AppState.playList.size()) {
            return AppState.playList.get(pos);
        }
        return null;
    }

    private void showSong(Song song) {
        panelSong = song;
        titleText.setText(song.getTitle());
        artistText.setText(song.getArtist());
        ListRows.loadImage(thumbImage, song.getImageSmall());
        ListRows.loadImage(songImage, song.getImageBig());
        // The star is read from the store on each show, so it reflects changes made elsewhere.
        showFavourite(store.isFavourite(song.getId()));
        showPanel(true);
        updateControls();
    }

    /**
     * Shows the collapsed panel's bar, or hides the whole panel (height 0) while no song is set.
     * The height is set at once, where the HIDDEN state would need a sliding animation.
     */
    private void showPanel(boolean show) {
        // dp are converted to pixels: at density 2.0 the bar is 128 px high and its shadow 8 px.
        float density = getResources().getDisplayMetrics().density;
        slidingPanel.setPanelHeight(show ? (int) (64 * density) : 0);
        slidingPanel.setShadowHeight(show ? (int) (4 * density) : 0);
        if (!show) {
            // Collapsing as well means a panel left expanded does not stay open once its bar
            // height is 0.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void showFavourite(boolean favourite) {
        favouriteButton.setImageResource(favourite ? android.R.drawable.btn_star_big_on
                : android.R.drawable.btn_star_big_off);
    }

    /** Play/pause icon, seek bar and times from the player; repeats every half second while playing. */
    private void updateControls() {
        // Returns while the views bound in onCreate are still missing.
        if (playButton == null) {
            return;
        }
        ExoPlayer player = PlayerService.exoPlayer;
        // Buffering with play-when-ready set counts as playing, so the ticker keeps running; a
        // finished track counts as stopped.
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The player reports a negative duration while it is unknown; clamping to 0 keeps the bar
        // at an empty range.
        long duration = player == null ? 0 : Math.max(0, player.getDuration());
        // Keeps the position from passing the duration: with an unknown duration, both are 0.
        long position = player == null ? 0 : Math.min(duration, player.getCurrentPosition());
        if (!seeking) {
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            positionText.setText(formatTime(position));
        }
        durationText.setText(formatTime(duration));
        // Removing the ticker before reposting it keeps at most one pending, however often this
        // runs.
        handler.removeCallbacks(ticker);
        if (playing) {
            handler.postDelayed(ticker, 500);
        }
    }

    private void listenToPlayer() {
        // The listener is moved only when the service's player instance changed, so it is never
        // added twice to the same player.
        if (listenedPlayer != PlayerService.exoPlayer) {
            if (listenedPlayer != null) {
                listenedPlayer.removeListener(panelListener);
            }
            listenedPlayer = PlayerService.exoPlayer;
            if (listenedPlayer != null) {
                listenedPlayer.addListener(panelListener);
            }
        }
    }

    /**
     * 75000 ms gives 75 s, shown as "1:15"; there is no hours field, so 3725000 ms shows as
     * "62:05".
     */
    private String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Each control is a startService intent whose action PlayerService acts on.
     */
    private void sendAction(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the current state from the store and flips it; the icon and toast follow the new
     * state.
     */
    private void toggleFavourite(Song song) {
        if (store.isFavourite(song.getId())) {
            store.removeFavourite(song.getId());
            showFavourite(false);
            toast(getString(R.string.player_fav_removed));
        } else {
            store.addFavourite(song);
            showFavourite(true);
            toast(getString(R.string.player_fav_added));
        }
    }

    /** <external storage>/<app_name>/temp, the folder DownloadsFragment lists. */
    private File downloadDir() {
        // For an app_name of "MyApp" this is <external storage>/MyApp/temp.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getString(R.string.app_name) + File.separator + "temp");
    }

    /** Downloads the song's MP3 on a background thread into downloadDir()/<title>.mp3 and records it. */
    private void download(final Song song) {
        // A song with a path is taken as already downloaded.
        if (song.getPath() != null) {
            toast(getString(R.string.player_already_downloaded));
            return;
        }
        if (!checkStoragePermission()) {
            return;
        }
        toast(getString(R.string.player_downloading, song.getTitle()));
        final File dir = downloadDir();
        // A slash would act as a directory separator, so "AC/DC Live" is saved as "AC_DC
        // Live.mp3".
        final File file = new File(dir, song.getTitle().replace("/", "_") + ".mp3");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Becomes true only after the whole body has been copied; a response that is not
                // successful leaves it false.
                boolean ok = false;
                try {
                    // The result of mkdirs is not checked; if the folder is missing,
                    // FileOutputStream throws and the catch leaves ok false.
                    dir.mkdirs();
                    Request request = new Request.Builder().url(song.getUrl()).build();
                    // try-with-resources closes the response and both streams even when the copy
                    // throws.
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            try (InputStream in = response.body().byteStream();
                                 OutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                }
                            }
                            ok = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread runnable can read it.
                final boolean done = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            // The store is updated on the UI thread, with the file's absolute
                            // path.
                            store.addDownload(song, file.getAbsolutePath());
                            toast(getString(R.string.player_downloaded, song.getTitle()));
                        } else {
                            // Removes any partial file; if no file was created, delete simply
                            // returns false.
                            file.delete();
                            toast(getString(R.string.player_download_failed));
                        }
                    }
                });
            }
        }).start();
    }

    /** A dialog of the own playlists; a tap puts the song into that playlist. */
    private void showPlaylistDialog(final Song song) {
        final ArrayList<PlayEvent> playlists = new ArrayList<PlayEvent>(store.getPlaylists(false));
        if (playlists.isEmpty()) {
            toast(getString(R.string.err_no_playlist_found));
            return;
        }
        // names is in the same order as playlists, so the tapped index picks the matching
        // playlist.
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        // Kept in the field so onDestroy can dismiss it if it is still showing.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.player_add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        PlayEvent playlist = playlists.get(which);
                        // A false result is reported to the user as the song already being in that
                        // playlist.
                        if (store.addToPlaylist(playlist.getId(), song)) {
                            toast(getString(R.string.player_added_to_playlist, playlist.getName()));
                        } else {
                            toast(getString(R.string.player_already_in_playlist, playlist.getName()));
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
