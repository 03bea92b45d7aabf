/*
 * Displays a song list and plays from it. onCreate calls readExtras to set the title, server
 * method, id and queue tag, builds the adapter and calls loadSongs. The endless scroll listener
 * calls loadSongs again for each further page, but only while a method exists, no request is
 * running and the last page was not empty. Results go into the shared songs list, and
 * showEmptyState picks between the list and an error layout. A tap reaches playSong, which fills
 * the AppState queue and starts PlayerService. Subclasses override readExtras and loadSongs to
 * change where the songs come from.
 */
package com.dorvaza.onlinemp3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RecentSongAdapter;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.callbacks.SongListCallback;
import app.items.Album;
import app.items.PlayEvent;
import app.items.Song;
import app.remote.tasks.SongListTask;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The songs of a category, artist, album or banner (extras "type", "id", "name", a banner's
 * "songs", "isPush"). Server lists load page by page; a tap plays the list. The other song
 * screens extend this one and only change where the songs come from.
 */
public class SongByCatActivity extends AppCompatActivity {

    /**
     * The click listener given to this helper is what plays a tapped position; it also checks the
     * network and builds requests.
     */
    protected ListActionHelper listHelper;
    protected ArrayList<Song> songs;
    protected RecentSongAdapter adapter;
    protected View progressBar;
    protected FrameLayout emptyView;
    protected RecyclerView recyclerView;
    /** Server method of the list, or null when the songs are not loaded from the server. */
    protected String method;
    /**
     * Sent as the request's id and appended to listTag.
     */
    protected String id = "";
    protected String name = "";
    /** The play-queue source tag of this list. */
    protected String listTag = "";
    /** Whether this list's songs stream from the server (false for the device's songs). */
    protected boolean online = true;
    protected String errorMessage = "";
    private boolean isPush = false;
    /**
     * Next page to request; it starts at 1 and advances only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Set by an empty page and stops further scroll loads; the retry button clears it again.
     */
    private boolean noMoreSongs = false;
    /**
     * Set before a request and cleared in onResult, so scrolling cannot start a second request for
     * the same page.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        songs = new ArrayList<>();
        listHelper = new ListActionHelper(this, new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String name) {
                playSong(position);
            }
        });

        emptyView = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the page field decides what is
                // requested.
                if (method != null && !noMoreSongs && !loading) {
                    loadSongs();
                }
            }
        });

        // Must run before setTitle and loadSongs because it sets name, method and listTag; for a
        // banner it also fills songs before the adapter is built.
        readExtras();
        setTitle(name);
        adapter = new RecentSongAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listHelper.handleItemClick(position, "");
            }

            @Override
            public void onListChanged() {
                showEmptyState();
            }
        }, "online");
        recyclerView.setAdapter(adapter);
        loadSongs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky Album events posted while stopped are delivered on this register.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The player started a song (sticky): the playing mark moves. The event stays sticky for the
     * main screen's lists beneath, which register again when this screen closes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Picks the server method from "type"; a banner brings its songs along.
     */
    @SuppressWarnings("unchecked")
    protected void readExtras() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // A missing type becomes "" so the comparisons below cannot throw; an unmatched type
        // leaves method null, which gives an empty state with no retry button.
        if (type == null) type = "";
        if (intent.getStringExtra("id") != null) id = intent.getStringExtra("id");
        if (intent.getStringExtra("name") != null) name = intent.getStringExtra("name");
        isPush = intent.getBooleanExtra("isPush", false);
        // Example: type "cat" with id "7" gives the tag "cat7", which playSong compares with the
        // queue currently playing.
        listTag = type + id;

        if (type.equals(getString(R.string.banner))) {
            ArrayList<Song> bannerSongs = (ArrayList<Song>) intent.getSerializableExtra("songs");
            if (bannerSongs != null) songs.addAll(bannerSongs);
        } else if (type.equals(getString(R.string.categories))) {
            method = "cat_songs";
        } else if (type.equals(getString(R.string.artist))) {
            method = "artist_songs";
        } else if (type.equals(getString(R.string.albums))) {
            method = "album_songs";
        }
    }

    /**
     * Requests the next page. Lists without a server method (a banner) show what they hold.
     */
    protected void loadSongs() {
        // No server method means nothing can be fetched, so only what readExtras put in songs is
        // shown.
        if (method == null) {
            errorMessage = getString(R.string.err_no_songs_found);
            showEmptyState();
            return;
        }
        if (!listHelper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            return;
        }
        loading = true;
        new SongListTask(new SongListCallback() {
            @Override
            public void onFinish() {
                // Only while the list is still empty does this hide the list and show the spinner,
                // so a later page loads under the visible list.
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String status, String success, String message, ArrayList<Song> resultSongs) {
                if (isFinishing()) return;
                loading = false;
                progressBar.setVisibility(View.GONE);
                // An unauthorized reply opens the dialog and also sets the server error, so an
                // empty list shows the server layout behind it.
                if (status.equals("1") && success.equals("-1")) {
                    listHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    errorMessage = getString(R.string.err_server);
                } else if (status.equals("1")) {
                    // An empty page ends paging for this list.
                    if (resultSongs.size() == 0) {
                        noMoreSongs = true;
                        errorMessage = getString(R.string.err_no_songs_found);
                    } else {
                        songs.addAll(resultSongs);
                        adapter.notifyDataSetChanged();
                        // The playing queue grows with its list (a later page), and the player is told.
                        if (page++ > 1 && AppState.playListType.equals(listTag)) {
                            AppState.playList.clear();
                            AppState.playList.addAll(songs);
                            BusProvider.getBus().post(new PlayEvent("", "", null));
                        }
                    }
                } else {
                    // A status other than "1" means the request or its parsing failed.
                    errorMessage = getString(R.string.err_server);
                }
                showEmptyState();
            }
        }, listHelper.buildRequest(method, page, "", id, "", "", "", "", "",
                "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Starts the player at position; the queue is replaced only when another list fills it.
     */
    protected void playSong(int position) {
        // A tap in the list already queued keeps the queue and only moves the position; another
        // list replaces the queue and sets isNewList.
        if (!AppState.playListType.equals(listTag)) {
            AppState.playList.clear();
            AppState.playList.addAll(songs);
            AppState.playListType = listTag;
            AppState.isNewList = true;
        }
        AppState.playPosition = position;
        // Comes from the online field, which the device-songs subclass turns off.
        AppState.isOnline = online;
        AppState.isPlayStarted = true;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    /**
     * Shows the list, or in fl_empty the error layout that errorMessage names.
     */
    public void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clears the layout from any earlier call so repeated calls do not stack error views.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            // The layout is chosen by comparing the message text with the string resources; the
            // initial "" or a no-songs message falls through to the no-data layout.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);
            View tryButton = view.findViewById(R.id.btn_empty_try);
            // Without a server method a retry could not fetch anything, so the button is hidden.
            if (method == null) {
                tryButton.setVisibility(View.GONE);
            } else {
                tryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the end flag so a retry after an empty page can request again;
                        // page itself is not reset.
                        noMoreSongs = false;
                        loadSongs();
                    }
                });
            }
            emptyView.addView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a push, the app has no screen below this one.
        if (isPush) {
            Intent intent = new Intent(this, MainActivity.class);
            // Clears the screens above MainActivity if it is already in the stack, then this
            // screen finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
