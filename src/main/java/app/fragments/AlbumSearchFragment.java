/*
 * Runs a paged album search for the shared query in AppState.searchQuery and shows the results in
 * a two-column grid. onCreateView wires the views and starts the first load. The scroll listener
 * then fetches later pages, and a submitted query resets the paging state before loading again.
 * loadAlbums builds a request from the current page; its callback appends results and advances
 * page, or sets errorMessage and lets updateEmptyState pick an error layout. The flags loading,
 * refreshing and endReached, together with queryCount, hold back scroll loads while one is
 * pending, stop paging after an empty page and ignore replies to replaced queries.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.adapters.AlbumAdapter;
import app.callbacks.ItemClickListener2;
import app.callbacks.TrackListCallback;
import app.items.Album;
import app.remote.tasks.AlbumSearchTask;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

/**
 * Searches albums for the current query and shows them page by page in a grid.
 */
public class AlbumSearchFragment extends Fragment {

    /**
     * Checks connectivity, builds the request parameters, shows error dialogs and forwards grid
     * clicks to the listener given in onCreateView.
     */
    private ListActionHelper network;
    /**
     * Next page to request, starting at 1; it grows by one after each non-empty reply and returns
     * to 1 when a new query is submitted.
     */
    private int page = 1;
    /**
     * endReached is set by an empty reply and stops scroll loading. refreshing stays false until
     * the first scroll load, so showAlbums builds the adapter once and afterwards only notifies
     * it. loading blocks further scroll loads until a reply or the no-network branch clears it.
     */
    private Boolean endReached = false, refreshing = false, loading = false;
    /**
     * Set just before updateEmptyState, which compares it with three string resources to choose
     * the layout to show.
     */
    private String errorMessage;
    /** Counts the submitted queries, so that a late reply to an earlier one is dropped. */
    private int queryCount = 0;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Holds every page received for the current query; it is emptied on submit.
     */
    private ArrayList<Album> albums;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // A grid click reaches this listener through network.handleItemClick and opens
        // SongByCatActivity with the clicked album's id and name, tagged with the albums type
        // string.
        network = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String name) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));
        albums = new ArrayList<>();
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        recyclerView = view.findViewById(R.id.rv_albums);
        // The same manager is also handed to the endless scroll listener below.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument is not used; the fragment's own page field decides what is
                // fetched. Setting loading here and posting with zero delay runs the load after
                // the scroll callback returns, and later scroll events are ignored until the reply
                // clears the flag.
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Makes showAlbums notify the existing adapter instead of
                                // replacing it.
                                refreshing = true;
                                loadAlbums();
                            }
                        }, 0);
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                network.handleItemClick(position, "");
            }
        }));
        // The first load asks for page 1 of whatever AppState.searchQuery already holds.
        loadAlbums();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Fetches the page held in page for AppState.searchQuery. onFinish shows the spinner while the
     * list is still empty, and onResult handles the reply. Nothing is sent without network; the
     * error layout is shown instead.
     */
    private void loadAlbums() {

        if (network.isNetworkAvailable()) {
            // Snapshot of the query number. Example: a request goes out with forQuery 0, the user
            // submits a new query so queryCount becomes 1, and the late reply for 0 returns before
            // touching any state.
            final int forQuery = queryCount;

            new AlbumSearchTask(new TrackListCallback() {
                @Override
                public void onResult(String status, String success, String message, ArrayList<Album> results) {
                    // A reply to an earlier query is dropped.
                    if (forQuery != queryCount) return;
                    // getString and the views need an attached activity, so a reply after
                    // detaching is dropped.
                    if (getActivity() != null) {
                        // status "1" means the server answered. success "-1" shows a dialog with
                        // the server message and leaves the list unchanged.
                        if (status.equals("1")) {
                            if (!success.equals("-1")) {
                                // An empty page ends paging. If earlier pages are on screen,
                                // updateEmptyState keeps the grid visible; otherwise it shows the
                                // no-data layout.
                                if (results.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // When the very first page is empty no adapter exists yet,
                                        // so the exception from this call is caught and printed.
                                        adapter.onEndReached();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                } else {
                                    // Example: page 1 returns items, so the next scroll load asks
                                    // for page 2.
                                    page = page + 1;
                                    albums.addAll(results);
                                    showAlbums();
                                }
                            } else {
                                network.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Reached by every branch above, so the spinner hides and scroll loading
                        // is re-enabled even after a server error or the access dialog.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onFinish() {
                    // The spinner replaces both the grid and the empty view only while nothing has
                    // been shown; with items on screen the grid stays as it is.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, network.buildRequest("song_search", page, "", "", AppState.searchQuery,
                    "album", "", "", "", "", "", "", "", "", "", "", "", null)).execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // No request went out, so a later scroll may ask again.
            loading = false;
        }
    }

    /**
     * The first non-empty page after a submit creates the adapter and sets visibility. Later
     * pages, loaded with refreshing true, only notify it.
     */
    private void showAlbums() {
        if (!refreshing) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With items, shows the grid. Otherwise it replaces the empty container's content with the
     * layout matching errorMessage, sets its text and makes its retry button call loadAlbums again
     * for the same page and query.
     */
    public void updateEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls do not stack layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found)))
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu before the search menu is inflated and its
        // SearchView is hooked to queryListener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9: shown if room, with a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                9);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // A new query increments queryCount so pending replies are ignored, resets paging, empties
        // the list and loads page 1. Without network it only shows a toast and keeps the current
        // results. Returning true marks the submit as handled.
        @Override
        public boolean onQueryTextSubmit(String newText) {
            if (network.isNetworkAvailable()) {
                queryCount++;
                page = 1;
                refreshing = false;
                endReached = false;
                // Spaces become %20 before the query is stored. The field is shared, and every
                // later page request reads it again.
                AppState.searchQuery = newText.replace(" ", "%20");
                albums.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; a search starts
            // only on submit.
            return false;
        }
    };
}
