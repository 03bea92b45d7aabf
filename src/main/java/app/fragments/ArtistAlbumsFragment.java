/*
 * Shows a grid of one artist's albums and loads more pages from a remote list as the user scrolls.
 * onCreateView reads the Artist from the "item" argument, sets up the grid, the click and scroll
 * listeners, and then calls loadAlbums for the first page. loadAlbums passes a request for the
 * current page to AlbumSearchTask. The task's callback appends the results, advances page, and
 * calls refreshList or updateView. The flags loading, refreshing and endReached are shared by the
 * scroll listener and that callback: they keep one scroll request pending at a time and stop
 * loading after an empty page.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter;
import app.callbacks.ItemClickListener2;
import app.callbacks.TrackListCallback;
import app.items.Album;
import app.items.Artist;
import app.remote.tasks.AlbumSearchTask;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends Fragment {

    private FrameLayout emptyLayout;
    private LinearLayout allSongsLayout;
    private CircularProgressBar progressBar;
    private RecyclerView albumList;
    private GridLayoutManager layoutManager;
    private ArrayList<Album> albums;
    private AlbumAdapter albumAdapter;
    /**
     * Set before each updateView call that may show the empty state; updateView compares it with
     * three error strings to choose which layout to inflate.
     */
    private String errorMessage;
    /**
     * Next page number to request; starts at 1 and grows by one only when a page returns at least
     * one album.
     */
    private int page = 1;
    private TextView artistName;
    private Artist artist;

    private ListActionHelper api;
    /**
     * Set once a page comes back empty; after that the scroll listener sends no more requests.
     */
    private Boolean endReached = false;
    /**
     * Stays false until the first scroll-triggered load sets it; refreshList reads it to choose
     * between building a new adapter and notifying the current one.
     */
    private Boolean refreshing = false;
    /**
     * True while a scroll-triggered request is pending; cleared by the result callback, or at once
     * when there is no network.
     */
    private Boolean loading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        // handleItemClick routes here. Type "" opens the songs of the tapped album, and "all"
        // opens every song of the artist. Both pass type, id and name extras to SongByCatActivity.
        api = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String type) {
                Intent action = new Intent(getActivity(), SongByCatActivity.class);
                switch (type) {
                    case "":
                        action.putExtra("type", getString(R.string.albums));
                        action.putExtra("id", albumAdapter.getItem(position).getId());
                        action.putExtra("name", albumAdapter.getItem(position).getName());
                        break;
                    case "all":
                        action.putExtra("type", getString(R.string.artist));
                        action.putExtra("id", artist.getId());
                        action.putExtra("name", artist.getName());
                        break;
                }
                startActivity(action);
            }
        });
        albums = new ArrayList<>();
        Bundle bundle = getArguments();
        // The caller must store a Serializable Artist under "item"; its id is sent with every
        // request and its name fills the header.
        Artist tempArtist = (Artist) bundle.getSerializable("item");
        artist = tempArtist;
        progressBar = v.findViewById(R.id.pb_albums);
        emptyLayout = v.findViewById(R.id.fl_empty);
        artistName = v.findViewById(R.id.tv_artist);
        allSongsLayout = v.findViewById(R.id.ll_artist_all_songs);
        albumList = v.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Items the adapter marks as full width span both columns, and the others take one column,
        // so two albums share a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (albumAdapter.isFullWidth(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        albumList.setNestedScrollingEnabled(false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        artistName.setText(artist.getName());
        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "all" branch reads only artist, so the position passed here is not used.
                api.handleItemClick(0, "all");
            }
        });

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                api.handleItemClick(position, "");
            }
        }));
        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A further page is asked for only if the last page was not empty and no request
                // is pending. loading is set at once so that repeated scroll events do not queue
                // duplicate loads.
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        // The load is posted to run later on the main thread, outside the scroll
                        // callback. refreshing is set so that the result notifies the current
                        // adapter instead of replacing it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadAlbums();
                            }
                        }, 0);
                    }
                }
            }
        });
        // Loads the first page; refreshing is still false here, so a non-empty result creates the
        // adapter.
        loadAlbums();
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so that only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are replaced by %20, and the query is stored in the shared AppState field
            // instead of being passed as a fragment argument.
            AppState.searchQuery = query.replace(" ", "%20");
            Fragment newFragment = new AlbumSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // fragment open transition
            transaction.setTransition(4097);

            // The fragment at the index equal to the back-stack entry count is hidden, not
            // removed, so popping this entry shows it again with its grid intact.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, newFragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; only a submitted
            // query acts.
            return false;
        }
    };

    private void loadAlbums() {
        if (api.isNetworkAvailable()) {
            // Builds an artist_album_list request for the current page and the artist's id, then
            // runs the task with the page number as text.
            AlbumSearchTask searchTask = new AlbumSearchTask(new TrackListCallback() {
                @Override
                public void onFinish() {
                    // The spinner replaces the grid and the empty view only while no album is
                    // loaded yet, so later pages load without hiding the visible grid.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String gaanaResp, String res, ArrayList<Album> arrayList) {

                    // Results that arrive after the fragment has left its activity are dropped,
                    // because getString and the views below need it attached.
                    if (getActivity() != null) {
                        // success "1" means the request worked; a second value of "-1" means
                        // access was refused, and a dialog shows res while the list stays as it
                        // is.
                        if (success.equals("1")) {
                            if (!gaanaResp.equals("-1")) {
                                // An empty page ends paging. updateView shows the "no albums" view
                                // only if no album was loaded before, and otherwise leaves the
                                // grid visible.
                                if (arrayList.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // albumAdapter is still null when the very first page is
                                    // empty, because only refreshList creates it; the try keeps
                                    // that case from failing.
                                    try {
                                        albumAdapter.onEndReached();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateView();
                                } else {
                                    // Example: after page 1 is appended, page becomes 2, so the
                                    // next request asks for page 2.
                                    page = page + 1;
                                    albums.addAll(arrayList);
                                    refreshList();
                                }
                            } else {
                                api.showErrorDialog(getString(R.string.error_unauth_access), res);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateView();
                        }
                        // Reached after every result while attached, so the next scroll
                        // event may request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, api.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            searchTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateView();
            // No request went out, so a later scroll may ask again.
            loading = false;
        }
    }

    /**
     * The first page builds an adapter over the shared albums list. Later pages have already been
     * appended to that list, so only notifyDataSetChanged() is called on the existing adapter.
     */
    private void refreshList() {
        if (!refreshing) {
            albumAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumList.setAdapter(albumAdapter);
            updateView();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any album is loaded. Otherwise it fills the empty frame with the layout
     * that matches errorMessage: no data, no internet, or server error, each showing the message
     * text.
     */
    public void updateView() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old error views are removed first, so repeated calls leave a single view in the
            // frame.
            emptyLayout.removeAllViews();
            LayoutInflater inflaterServer = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataView = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                noDataView = inflaterServer.inflate(R.layout.layout_err_nodata, null);
                ((TextView) noDataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                noDataView = inflaterServer.inflate(R.layout.layout_err_internet, null);
                ((TextView) noDataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                noDataView = inflaterServer.inflate(R.layout.layout_err_server, null);
                ((TextView) noDataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            }
            // The retry button in each error layout calls loadAlbums again with the current page
            // and flags.
            noDataView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyLayout.addView(noDataView);
        }
    }
}
