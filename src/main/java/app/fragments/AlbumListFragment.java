/*
 * Shows albums from the server in a two-column grid that fetches one more page each time the user
 * scrolls near the end, and swaps in an error view when nothing can be shown. onCreateView wires
 * the views and starts the first loadAlbums call. Each reply either appends to the shared albums
 * list and goes through showAlbums, or sets errorMessage and goes through refreshEmptyView. The
 * fields page, loading, refreshing and endReached decide which page is requested, whether a new
 * request may start, and whether the adapter is built or only notified. Submitting a search query
 * opens a separate search fragment on top.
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
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter;
import app.callbacks.ItemClickListener2;
import app.callbacks.TrackListCallback;
import app.items.Album;
import app.remote.tasks.AlbumSearchTask;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumListFragment extends Fragment {

    /**
     * Provides the network check, error dialog and request building, and routes item taps to the
     * click callback set up in onCreateView.
     */
    private ListActionHelper helper;

    private GridLayoutManager layoutManager;
    private RecyclerView albumsRecycler;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private AlbumAdapter adapter;
    /**
     * Owned by this fragment and given to the adapter as its data; pages are only ever appended to
     * it.
     */
    private ArrayList<Album> albums;
    /**
     * Holds one of three fixed strings, and refreshEmptyView picks the error layout by comparing
     * against them.
     */
    private String errorMessage;
    /**
     * The next page to request. It starts at 1 and rises only after a non-empty page arrives, so a
     * failed or empty reply asks for the same page again.
     */
    private int page = 1;
    /**
     * Set once an empty page comes back; after that, scrolling no longer asks for more.
     */
    private Boolean endReached = false;
    /**
     * Stays false until the first scroll-triggered load. While it is false, showAlbums builds a
     * new adapter; afterwards it only notifies the existing one.
     */
    private Boolean refreshing = false;
    /**
     * Keeps the scroll listener from starting overlapping requests. It is cleared when a reply
     * arrives, or when no request went out because the network was down.
     */
    private Boolean loading = false;

    public AlbumListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        helper = new ListActionHelper(getActivity(),
                new ItemClickListener2() {
                    @Override
                    public void onItemClick(int position, String action) {
                        // Opens the song list for the tapped album, with the albums string as type
                        // and the album's id and name read from adapter at that position.
                        Intent i = new Intent(getActivity(), SongByCatActivity.class);
                        i.putExtra("type", getString(R.string.albums));
                        i.putExtra("id", adapter.getItem(position).getId());
                        i.putExtra("name", adapter.getItem(position).getName());
                        startActivity(i);
                    }
                });
        albums = new ArrayList<>();

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        albumsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items the adapter reports as full width take every column. For example, with
                // span count 2 a full-width item gets 2 and an album gets 1.
                return adapter.isFullWidth(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Passes the tap to helper, whose callback above opens the album.
                        helper.handleItemClick(position, "");
                    }
                }));
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Ignores the trigger while a request is in flight or after the last page, so a
                // burst of scroll events yields at most one request.
                if (!endReached && !loading) {
                    loading = true;
                    // Posting with no delay runs the load after the current scroll callback
                    // returns, rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks later results as extra pages, so showAlbums notifies the
                            // existing adapter instead of building a new one.
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // The first load runs with refreshing false, so its result builds the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Requests the current page if the network is up, otherwise shows the no-internet view. The
     * callback acts only while the fragment is attached, and in that case every branch hides the
     * spinner and clears loading.
     */
    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            AlbumSearchTask task = new AlbumSearchTask(new TrackListCallback() {
                @Override
                public void onResult(String result, String success, String message,
                                     ArrayList<Album> albums) {
                    if (getActivity() != null) {
                        // A result of "1" means the reply was read. Within it, a success code of
                        // "-1" shows an error dialog with the server's message and leaves the list
                        // untouched.
                        if (result.equals("1")) {
                            if (success.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // An empty page ends paging and sets the no-albums message, but
                                // the error view appears only if nothing was loaded before, since
                                // refreshEmptyView checks the whole list.
                                if (albums.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // adapter is still null when the very first page is empty, and
                                    // the catch keeps that from stopping the rest of this branch.
                                    try{
                                        adapter.onEndReached();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    refreshEmptyView();
                                } else {
                                    page += 1;
                                    // The parameter albums shadows the field, hence the qualified
                                    // name to reach the fragment's list.
                                    AlbumListFragment.this.albums.addAll(albums);
                                    showAlbums();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onFinish() {
                    // Here albums is the fragment's list, since this method has no parameter of
                    // that name. While nothing is loaded, both content views are hidden and the
                    // spinner is shown; later pages leave the grid visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },
            helper.buildRequest("album_list",
                    page,
                    "",
                    "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", null)
            );
            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshEmptyView();
            // No request went out, so a later scroll may ask again.
            loading = false;
        }
    }

    private void showAlbums() {
        // The first successful page builds the adapter over albums. Later pages only notify
        // the adapter already set.
        if (!refreshing) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(adapter);
            // Swaps the empty view for the grid now that the list has items.
            refreshEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any album is loaded. Otherwise it rebuilds the empty container with the
     * layout matching errorMessage, that message as text, and a retry button. errorMessage must
     * hold one of the three known strings here, because the layout is chosen by comparing against
     * them.
     */
    public void refreshEmptyView() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated errors don't stack several error views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vEmpty = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                vEmpty = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                vEmpty = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                vEmpty = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView tvEmpty = (TextView) vEmpty.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(errorMessage);
            View btnTryAgain = vEmpty.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same page with refreshing unchanged, so if no page has loaded
                    // yet, the result still builds the adapter.
                    loadAlbums();
                }
            });
            emptyContainer.addView(vEmpty);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added earlier, so the menu holds only the search item inflated below.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Collapsing the action view lets the search box fold back into an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    androidx.appcompat.widget.SearchView.OnQueryTextListener queryListener =
            new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Spaces become %20, and the query goes into shared AppState; the new fragment
                    // is given no arguments here.
                    AppState.searchQuery = s.replace(" ", "%20");
                    AlbumSearchFragment albumSearchListFragment = new AlbumSearchFragment();
                    androidx.fragment.app.FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
                    fragmentManager.setTransition(4097);
                    // Hides the fragment whose index in the manager's list equals the back stack
                    // count. For example, with no entries yet it hides the first fragment, and
                    // with one entry the second.
                    fragmentManager.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    fragmentManager.add(R.id.fragment, albumSearchListFragment,
                            AlbumListFragment.this.getString(R.string.search_albums));
                    // Being on the back stack lets Back undo this transaction, removing the search
                    // fragment and showing the hidden one again.
                    fragmentManager.addToBackStack(AlbumListFragment.this.getString(R.string.search_albums));
                    fragmentManager.commit();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Returning false leaves typing to the SearchView's default handling; only a
                    // submitted query starts a search.
                    return false;
                }
            };
}
