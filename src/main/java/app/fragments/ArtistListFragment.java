/*
 * Shows artists in a three-column grid and loads more pages from a remote list as the user
 * scrolls. onCreateView sets up the grid and its listeners, then calls loadArtists for the first
 * page. ArtistSearchTask's callback appends each page to categories, advances page, and calls
 * refreshList or updateView. The scroll listener and that callback share the flags loading,
 * refreshing and endReached, which keep one scroll request pending at a time and stop loading
 * after an empty page. Tapping an artist opens ArtistAlbumsFragment over this screen, and a
 * submitted search opens ArtistSearchFragment.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ArtistAdapter;
import app.callbacks.ItemClickListener2;
import app.callbacks.PlaylistCallback;
import app.items.Artist;
import app.remote.tasks.ArtistSearchTask;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistListFragment extends Fragment {

    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    private RecyclerView categoryList;
    private GridLayoutManager layoutManager;
    private ArrayList<Artist> categories;
    private ArtistAdapter categoryAdapter;
    /**
     * Holds the message for the empty state; updateView matches it against three error strings to
     * choose a layout.
     */
    private String errorMessage;
    /**
     * Next page to request; starts at 1 and increases only after a non-empty page.
     */
    private int page = 1;

    private ListActionHelper api;
    /**
     * Set when a page returns no artists; the scroll listener then stops asking for more.
     */
    private Boolean endReached = false;
    /**
     * False until the first scroll load; refreshList uses it to choose between creating the
     * adapter and notifying it.
     */
    private Boolean refreshing = false;
    /**
     * Guards against a second scroll request while one is pending; reset by the result callback or
     * when there is no network.
     */
    private Boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        // A tap passes the artist at that position as the Serializable "item" argument that
        // ArtistAlbumsFragment reads. This fragment is hidden under the new one on the back stack,
        // and the action bar title changes to the albums label.
        api = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String type) {
                Fragment newFragment = new ArtistAlbumsFragment();
                Bundle bundle = new Bundle();
                // The position indexes categories directly, so it must match the adapter's order
                // over that same list.
                bundle.putSerializable("item", (Serializable) categories.get(position));
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // fragment open transition
                transaction.setTransition(4097);

                // The fragment at the index equal to the back-stack entry count is hidden rather
                // than removed, so going back shows this grid as it was.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, newFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        categories = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_cat);
        emptyLayout = v.findViewById(R.id.fl_empty);
        categoryList = v.findViewById(R.id.rv_cat);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Full-width items span all three columns, and the others take one, so three artists share
        // a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (categoryAdapter.isFullWidth(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        categoryList.setHasFixedSize(true);

        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                api.handleItemClick(position, "");
            }
        }));
        categoryList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A further page is requested only before an empty page has been seen and while
                // nothing is pending; loading is set at once so that repeated scroll events are
                // ignored.
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        // The load is posted to run later on the main thread, outside the scroll
                        // callback; refreshing makes the result update the current adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadArtists();
                            }
                        }, 0);
                    }
                }
            }
        });
        // Loads the first page; refreshing is false, so a non-empty result builds the adapter.
        loadArtists();
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items so that only the search item from menu_search is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20, and the query is kept in the shared AppState field rather than in
            // fragment arguments.
            AppState.searchQuery = query.replace(" ", "%20");
            Fragment newFragment = new ArtistSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // fragment open transition
            transaction.setTransition(4097);

            // Hides the fragment found at the back-stack count index, so popping the search entry
            // shows it again.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, newFragment, getString(R.string.search_artist));
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; only submit is
            // acted on.
            return false;
        }
    };

    private void loadArtists() {
        if (api.isNetworkAvailable()) {
            // Builds an artist_list request for the current page and runs the task with that page
            // number as text.
            ArtistSearchTask searchTask = new ArtistSearchTask(new PlaylistCallback() {
                @Override
                public void onFinish() {
                    // The spinner replaces the grid only while no artist is loaded, so fetching
                    // later pages leaves the visible grid in place.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyLayout.setVisibility(View.GONE);
                        categoryList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String gaanaResp, String res, ArrayList<Artist> arrayList) {

                    // Results for a fragment no longer attached to an activity are ignored,
                    // because getString and the views below need it.
                    if (getActivity() != null) {
                        // success "1" means the call worked; a second value of "-1" shows an
                        // access error dialog with res and leaves the list unchanged.
                        if (success.equals("1")) {
                            if (!gaanaResp.equals("-1")) {
                                // An empty page stops paging. updateView shows the "no artists"
                                // view only when nothing was loaded before.
                                if (arrayList.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    updateView();
                                } else {
                                    // Example: once page 1's artists are added, page becomes 2 for
                                    // the next scroll request.
                                    page = page + 1;
                                    categories.addAll(arrayList);
                                    refreshList();
                                }
                            } else {
                                api.showErrorDialog(getString(R.string.error_unauth_access), res);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateView();
                        }
                        // Runs for every result while attached, re-enabling scroll loading.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, api.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            searchTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateView();
            // No request went out, so a later scroll may ask again.
            loading = false;
        }
    }

    /**
     * The first page creates the adapter over the shared categories list. Later pages are already
     * in that list, so only notifyDataSetChanged() is called on the adapter.
     */
    private void refreshList() {
        if (!refreshing) {
            categoryAdapter = new ArtistAdapter(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            updateView();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With any artist loaded it shows the grid. Otherwise it fills the empty frame with the
     * no-data, no-internet or server-error layout, chosen by errorMessage and showing its text.
     */
    public void updateView() {
        if (categories.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Previous error views are removed so that repeated calls leave one view in the frame.
            emptyLayout.removeAllViews();
            LayoutInflater inflaterServer = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataView = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                noDataView = inflaterServer.inflate(R.layout.layout_err_nodata, null);
                ((TextView) noDataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                noDataView = inflaterServer.inflate(R.layout.layout_err_internet, null);
                ((TextView) noDataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                noDataView = inflaterServer.inflate(R.layout.layout_err_server, null);
                ((TextView) noDataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            }
            // The retry button in each error layout calls loadArtists again, keeping the current
            // page and flags.
            noDataView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });
            emptyLayout.addView(noDataView);
        }
    }
}
