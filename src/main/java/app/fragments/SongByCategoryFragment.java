/*
 * Shows a paged online song list. Each page is fetched with SongListTask and appended to songs.
 * The result decides whether the list is shown or an error layout with a retry button. Reaching
 * the end of the list adds a null footer row and then requests pageNumber, which only advances
 * after a non-empty page. Tapping a song may copy the list into the shared AppState playlist
 * before PlayerService is started. Between onStart and onStop the fragment listens on the bus for
 * sticky Album events that refresh the rows, and a submitted search opens SearchFragment on top.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RecentSongAdapter;
import app.remote.tasks.SongListTask;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.callbacks.SongListCallback;
import app.items.Album;
import app.items.PlayEvent;
import app.items.Song;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCategoryFragment extends Fragment {

    private ListActionHelper songController;
    /**
     * Never reassigned here; it is compared with AppState.playListType to tell whether the
     * player's shared list came from this screen.
     */
    private String category = "all";
    /**
     * Backs the adapter directly; while a page loads, it may end with a null footer entry.
     */
    private ArrayList<Song> songs;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private RecentSongAdapter adapter;
    /**
     * The page the next request asks for, starting at 1; failed, empty or unauthorized responses
     * leave it unchanged, so a retry asks for the same page.
     */
    private int pageNumber = 1;
    /**
     * Set once a page comes back empty, after which the scroll listener stops requesting more.
     */
    private Boolean noSongsFound = false;
    /**
     * Set true by the first scroll-triggered load and not reset anywhere here. From then on,
     * results refresh the existing adapter instead of building a new one, and footer removal
     * applies.
     */
    private Boolean loadingMore = false;
    /**
     * Blocks a second scroll request while one is in flight. It is cleared in onResult, or at once
     * when no request can go out.
     */
    private Boolean loading = false;
    /**
     * showEmptyState picks its layout by comparing this text with the same three resource strings
     * assigned below.
     */
    private String errorMessage;

    public SongByCategoryFragment() {
    }

    /**
     * With a network, sends the request asynchronously and handles it in the callbacks; without
     * one, it goes straight to the no-internet state.
     */
    private void loadSongs() {
        if (songController.isNetworkAvailable()) {

            // The request names "all_songs" and the current pageNumber, with every other field
            // blank, so category is not sent.
            new SongListTask(new SongListCallback() {
                @Override
                public void onResult(String status, String cid, String message, ArrayList<Song> resultSongs) {
                    // The result can arrive after the fragment has left its activity; every UI and
                    // getString call is then skipped.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // A cid of "-1" on a successful status means unauthorized; a dialog is
                            // shown and nothing is appended.
                            if (cid.equals("-1")) {
                                songController.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else if (resultSongs.size() == 0) {
                                noSongsFound = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                showEmptyState();
                            } else {
                                songs.addAll(resultSongs);
                                // When the player is already playing this screen's list and this
                                // is a scroll load, the shared playlist is rebuilt from the grown
                                // list. An empty PlayEvent then tells subscribers about it, and a
                                // failed post is only printed so the page still advances.
                                if (loadingMore &&
                                        AppState.playListType.equals(category)) {
                                    AppState.playList.clear();
                                    AppState.playList.addAll(songs);
                                    try {
                                        BusProvider.getBus().post(new PlayEvent("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // For example, page 1 returning 20 songs moves this to 2, so the
                                // next scroll asks for page 2.
                                pageNumber++;
                                setupAdapter();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every outcome while attached, hiding the spinner and letting
                        // the next scroll load go out.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onFinish() {
                    // Drops the last entry and notifies the adapter at the index it had. For
                    // example, 21 entries become 20 and notifyItemRemoved(20) is sent.
                    if (loadingMore) {
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }

                    // If nothing has loaded yet, both the list and the error view are hidden and
                    // the spinner is shown instead.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, songController.buildRequest("all_songs",
                    pageNumber, "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // No request went out: the loading footer goes, and a later scroll may ask again.
            if (loadingMore) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first load creates the adapter over songs and attaches it. Taps go to
     * songController.handleItemClick, which reaches the ItemClickListener2 set up in onCreateView.
     * Later loads only refresh the existing adapter.
     */
    private void setupAdapter() {
        if (!loadingMore) {
            adapter = new RecentSongAdapter(getActivity(),
                    songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    songController.handleItemClick(position, "");
                }

                @Override
                public void onListChanged() {

                }
            }, "online");
            recyclerView.setAdapter(adapter);
            // songs is non-empty on this path, so this swaps the list in for the empty view.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so Album events are delivered only while the
        // fragment is started.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items put there by others first, so this screen shows only the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);

        MenuItemCompat.setShowAsAction(item,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing; a search starts only on submit.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // spaces are URL-encoded for the search request
            AppState.searchQuery = query.replace(" ", "%20");
            SearchFragment mFragment = new SearchFragment();
            FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment at the index equal to the back stack count, e.g. index 0 when
            // nothing is stacked, before adding the search fragment over it.
            mFragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            mFragmentTransaction.add(R.id.fragment, mFragment, getString(R.string.search));
            mFragmentTransaction.addToBackStack(getString(R.string.search));
            mFragmentTransaction.commit();
            // Returning false leaves the SearchView free to do its default handling of the submit.
            return false;
        }
    };

    /**
     * Makes the list visible when songs has entries. Otherwise it inflates the error layout that
     * matches errorMessage, puts the message in it, and wires its retry button to loadSongs.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clears any earlier error layout so repeated calls do not stack them.
            emptyView.removeAllViews();
            View view = null;
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater
                        .inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater
                        .inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater
                        .inflate(R.layout.layout_err_server, null);
            }

            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current pageNumber and loadingMore state.
                    loadSongs();
                }
            });
            emptyView.addView(view);
        }
    }

    /**
     * A sticky event delivered on the main thread only triggers a redraw of the rows. Removing it
     * afterwards stops the same Album from being delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (adapter != null) adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // If the player's list came from another category, songs is copied into AppState.playList
        // and marked as new. Then the tapped position is stored and PlayerService is started with
        // ACTION_PLAY, so the position indexes into that shared list.
        songController = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String name) {
                AppState.isPlayStarted = true;
                if (!AppState.playListType.equals(category)) {
                    AppState.playList.clear();
                    AppState.playList.addAll(songs);
                    AppState.playListType = category;
                    AppState.isNewList = true;
                }
                AppState.playPosition = position;
                Intent startIntent = new Intent(getActivity(), PlayerService.class);
                startIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(startIntent);

            }
        });
        // Created before the first loadSongs call, because every callback and showEmptyState read
        // it.
        songs = new ArrayList<>();

        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // loading and noSongsFound gate this listener, so one footer and one request go out at a
        // time, and none after an empty page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mlayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noSongsFound && !loading) {
                    loading = true;
                    // a null item stands for the loading footer
                    songs.add(null);
                    // The footer is inserted at the last index, which the later removal in
                    // loadSongs relies on.
                    adapter.notifyItemInserted(songs.size() - 1);
                    // A zero-delay post runs the load on a later pass of the main loop, after the
                    // footer insertion has been queued. loadingMore is set there, just before the
                    // request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // The first load runs with loadingMore false, so its result builds the adapter.
        loadSongs();
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }
}
