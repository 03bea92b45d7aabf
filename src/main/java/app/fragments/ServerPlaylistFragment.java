/*
 * Shows the server's playlists in a two-column grid, loading them one page at a time. onCreateView
 * sets up the grid, the click and scroll listeners, and requests the first page. Each request goes
 * through loadPlaylists, whose callback updates the shared state (playlists, pageNumber,
 * noMorePages, errorMessage). It then calls showPlaylists to display the rows, or showEmptyState
 * to show an error layout with a retry button. The search menu filters the adapter only when a
 * query is submitted.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.SongByServerPlaylistActivity;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import app.music.adapter.PlaylistAdapter;
import app.remote.tasks.PlaylistLoader;
import app.callbacks.GenreCallback;
import app.callbacks.ItemClickListener2;
import app.items.GenreItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ServerPlaylistFragment extends Fragment {

    private ListActionHelper serverHelper;
    private ArrayList<GenreItem> playlists;
    private PlaylistAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    private String errorMessage;
    /**
     * Set to true when a page comes back empty; from then on the scroll listener hides the
     * progress row instead of asking for more.
     */
    private Boolean noMorePages = false;
    private Boolean reloadPending = false;
    private SearchView searchView;
    /**
     * The next page to request. It only advances after a page with items arrives, so an empty or
     * failed request asks for the same page again. For example, after pages 1 and 2 succeed it
     * holds 3.
     */
    private int pageNumber = 1;

    /**
     * Filtering runs only on submit, and only once an adapter exists and the search view is
     * expanded. Returning false from onQueryTextChange leaves typing to the SearchView's default
     * handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // A tapped row opens the playlist's songs, passing the adapter's item at that position
        // under "item" and the playlist label under "type"; the type string the helper passes back
        // is not used here.
        serverHelper = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String type) {
                Intent plIntent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                plIntent.putExtra("type", getString(R.string.playlist));
                plIntent.putExtra("item", adapter.getItem(position));
                startActivity(plIntent);
            }
        });
        playlists = new ArrayList<>();
        // A view made again starts over at page 1.
        pageNumber = 1;
        noMorePages = reloadPending = false;
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, the progress row fills both columns and each playlist
                // card takes one, so cards sit two to a row.
                return (adapter.isProgressItem(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks go through the helper, which calls back into the listener built above.
                serverHelper.handleItemClick(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!noMorePages) {
                    // A zero delay posts the load to the next pass of the message loop instead of
                    // running it inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once set, showPlaylists notifies the existing adapter instead of
                            // replacing it, so appended pages keep the scroll position. It is
                            // reset only when the view is made again.
                            reloadPending = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else adapter.hideProgressItem();
            }
        });
        loadPlaylists();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only the search item shows while this fragment adds
        // its menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    private void loadPlaylists() {
        // When offline, no request is made; the internet error layout is shown instead.
        if (serverHelper.isNetworkAvailable()) {
            PlaylistLoader albumLoader = new PlaylistLoader(new GenreCallback() {
                @Override
                public void onResult(String res, String code, String msg, ArrayList<GenreItem> result) {
                    // The result can arrive after the fragment has left its activity; in that case
                    // getString and the views are not touched.
                    if (getActivity() != null) {
                        // A res of "1" means the request went through. A code of "-1" then shows
                        // the unauthorized-access dialog with the server's message, and any other
                        // code is treated as a page of data.
                        if (res.equals("1")) {
                            if (!code.equals("-1")) {
                                if (result.size() == 0) {
                                    noMorePages = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // On an empty first page no adapter has been built yet, so
                                    // hiding the progress row can throw; the exception is caught
                                    // so the empty state still appears.
                                    try {
                                        adapter.hideProgressItem();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                } else {
                                    // Incremented only here, so pageNumber counts pages that
                                    // returned items.
                                    pageNumber = pageNumber + 1;
                                    playlists.addAll(result);
                                    showPlaylists();
                                }
                            } else serverHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // The spinner is hidden after every result branch, including the
                        // unauthorized dialog.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    // While nothing has loaded yet, only the spinner is visible; later pages leave
                    // the list on screen.
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, serverHelper.buildRequest("playlist", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The page number is sent both in the built request and as the task argument.
            albumLoader.execute(String.valueOf(pageNumber));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showPlaylists() {
        // The first page creates the adapter and attaches it. After the scroll listener sets
        // reloadPending, later pages only notify, which keeps the scroll position.
        if (!reloadPending) {
            adapter = new PlaylistAdapter(getActivity(), playlists);
            recyclerView.setAdapter(adapter);
            // The list has items here, so this call just swaps the list in for the empty
            // container.
            showEmptyState();
        } else adapter.notifyDataSetChanged();
    }

    public void showEmptyState() {
        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so repeated failures do not stack layouts in the
            // container.
            emptyContainer.removeAllViews();
            LayoutInflater imageInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = null;
            // The layout is chosen by comparing the message text with the three error strings: no
            // data, no internet or server error.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found)))
                convertView = imageInflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                convertView = imageInflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                convertView = imageInflater.inflate(R.layout.layout_err_server, null);
            TextView msgView = convertView.findViewById(R.id.tv_empty_msg);
            msgView.setText(errorMessage);
            // Retry calls loadPlaylists again with the current pageNumber, so it re-requests the
            // page that failed.
            convertView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPlaylists();
                }
            });
            emptyContainer.addView(convertView);
        }
    }
}
