/*
 * Fetches the "latest" songs from the server one page at a time through SongListTask, appends each
 * page to the songs list that RecentSongAdapter shows, and plays that list when a row is tapped.
 * loadSongs is started from onCreateView, from the endless-scroll listener and from the retry
 * button. Those paths share pageNumber, noMoreSongs, loading and errorMessage with the task
 * callback and showEmptyState. A tap writes the AppState queue and starts PlayerService with
 * action.ACTION_PLAY, and bus registration follows onStart and onStop.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The latest songs from the server ("latest"), page by page; a tap plays the list.
 */
public class LatestFragment extends Fragment {

    /**
     * Created in onCreateView, so loadSongs and buildRequest must not run before it.
     */
    protected ListActionHelper songController;
    /** The play-queue source tag of this list. */
    protected String listTag = "latest";
    private ArrayList<Song> songs;
    private RecentSongAdapter adapter;
    private View progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * The next page to request; it advances only after a successful non-empty page, so a failed
     * page is asked for again.
     */
    private int pageNumber = 1;
    /**
     * Set when the server returns an empty page; it stops scroll loading until the retry button
     * clears it.
     */
    private boolean noMoreSongs = false;
    /**
     * Keeps the scroll listener from starting a second request while one is running; it is cleared
     * in onResult.
     */
    private boolean loading = false;
    /**
     * Chooses the error layout in showEmptyState by comparing it with string resources.
     */
    private String errorMessage = "";

    /** The request for one page. */
    protected RequestBody buildRequest(int page) {
        // Only the page number changes between calls; every other text argument is empty and the
        // last is null.
        return songController.buildRequest("latest", page, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", null);
    }

    private void loadSongs() {
        // Without a network no task starts and loading stays false, so a later scroll or retry can
        // try again.
        if (!songController.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            return;
        }
        loading = true;
        new SongListTask(new SongListCallback() {
            @Override
            public void onFinish() {
                // Only a first load swaps the view for the spinner; when rows are already listed,
                // later pages load without hiding them.
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String status, String success, String message, ArrayList<Song> resultSongs) {
                // A reply after the fragment left is ignored.
                if (getActivity() == null) return;
                loading = false;
                // A status of "1" with a success of "-1" shows the server message in a dialog and
                // leaves songs unchanged.
                if (status.equals("1") && success.equals("-1")) {
                    songController.showErrorDialog(getString(R.string.error_unauth_access), message);
                    errorMessage = getString(R.string.err_server);
                } else if (status.equals("1")) {
                    if (resultSongs.size() == 0) {
                        noMoreSongs = true;
                        errorMessage = getString(R.string.err_no_songs_found);
                    } else {
                        songs.addAll(resultSongs);
                        adapter.notifyDataSetChanged();
                        // The playing queue grows with its list (a later page), and the player is told.
                        if (pageNumber++ > 1 && AppState.playListType.equals(listTag)) {
                            AppState.playList.clear();
                            AppState.playList.addAll(songs);
                            BusProvider.getBus().post(new PlayEvent("", "", null));
                        }
                    }
                } else {
                    errorMessage = getString(R.string.err_server);
                }
                // Runs for every outcome; with songs already listed it only hides the spinner, so
                // a failed later page keeps the list on screen.
                showEmptyState();
            }
        }, buildRequest(pageNumber)).execute();
    }

    /**
     * Shows the list, or in fl_empty the error layout that errorMessage names.
     */
    private void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            // The internet text selects the internet layout and the server text selects the server
            // layout. Any other message, such as the no-songs text, selects the no-data layout.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);
            // Retry requests the current pageNumber again; a failed request never advanced it.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noMoreSongs = false;
                    loadSongs();
                }
            });
            emptyView.addView(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky Album events posted while stopped are delivered on this register.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /** The player started a song (sticky): the playing mark moves, as in SongByCategoryFragment. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (adapter != null) adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the song-by-category layout and its view ids.
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        songController = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String name) {
                // The queue is replaced only from another list; within it only the position moves.
                if (!AppState.playListType.equals(listTag)) {
                    AppState.playList.clear();
                    AppState.playList.addAll(songs);
                    AppState.playListType = listTag;
                    AppState.isNewList = true;
                }
                AppState.playPosition = position;
                AppState.isOnline = true;
                AppState.isPlayStarted = true;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();

        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The page number passed to onLoadMore is ignored; loadSongs always sends the pageNumber
        // field.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreSongs && !loading) {
                    loadSongs();
                }
            }
        });
        // The adapter keeps this same songs list, so addAll followed by notifyDataSetChanged in
        // onResult is enough to show new rows.
        adapter = new RecentSongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                songController.handleItemClick(position, "");
            }

            @Override
            public void onListChanged() {
            }
        }, "online");
        recyclerView.setAdapter(adapter);

        // The reply arrives asynchronously, so the view is returned before any song is shown.
        loadSongs();
        return rootView;
    }
}
