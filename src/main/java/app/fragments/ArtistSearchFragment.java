/*
 * Runs a paged artist search for the shared AppState.searchQuery and shows the results in a
 * three-column grid. A click opens ArtistAlbumsFragment for the chosen artist on top of this
 * screen. Loading follows a fixed path: onCreateView starts page 1, scrolling requests the
 * following pages, and submitting a query clears the list and starts again. loadArtists sends the
 * request and its callback either appends the results or records an error that updateEmptyState
 * turns into an error layout. The loading, refreshing and endReached flags and the queryCount
 * counter coordinate these calls.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.MainActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

import app.adapters.ArtistAdapter;
import app.callbacks.ItemClickListener2;
import app.callbacks.PlaylistCallback;
import app.items.Artist;
import app.remote.tasks.ArtistSearchTask;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

/**
 * Searches artists for the current query and shows them in a grid; a click opens the artist's albums.
 */
public class ArtistSearchFragment extends Fragment {

    /**
     * Checks connectivity, builds request parameters, shows error dialogs and passes grid clicks
     * on to the listener created in onCreateView.
     */
    private ListActionHelper network;
    /**
     * Page number for the next request, beginning at 1, increased after each non-empty reply and
     * reset on submit.
     */
    private int page = 1;
    /**
     * endReached stops scroll loading after an empty reply. refreshing decides whether showArtists
     * creates the adapter or only notifies it. loading keeps scroll events from starting another
     * request before the reply arrives.
     */
    private Boolean endReached = false, refreshing = false, loading = false;
    /**
     * Compared with three string resources in updateEmptyState to choose the error layout.
     */
    private String errorMessage;
    /** Counts the submitted queries, so that a late reply to an earlier one is dropped. */
    private int queryCount = 0;
    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    /**
     * Collects all pages for the current query; the click handler indexes into it by grid
     * position.
     */
    private ArrayList<Artist> artists;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // Opens the albums of the clicked artist. The Artist object is passed in the arguments
        // bundle as a Serializable, and the new fragment is added with a back stack entry, so the
        // back action returns to this search.
        network = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String name) {
                Fragment fragment = new ArtistAlbumsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", (Serializable) artists.get(position));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back stack
                // depth. Example: with no back stack entries, the first fragment is hidden and the
                // new one is added over it.
                transaction.hide((Fragment) getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));
        artists = new ArrayList<>();
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        recyclerView = view.findViewById(R.id.rv_cat);
        // Three columns; the manager is also passed to the scroll listener below.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's page argument is ignored in favour of the page field. The
                // zero-delay post runs the load once the scroll callback has returned, and loading
                // stays true until the reply or the no-network branch resets it.
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // From here on, new pages are only announced to the existing
                                // adapter.
                                refreshing = true;
                                loadArtists();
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
        // Starts with page 1 of the query currently stored in AppState.
        loadArtists();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Requests page number page for AppState.searchQuery when the network is available. Each call
     * builds a new task whose callback checks, before anything else, that it still belongs to the
     * latest query.
     */
    private void loadArtists() {

        if (network.isNetworkAvailable()) {
            // Example: a request is sent with forQuery 2, and a submit raises queryCount to 3; the
            // reply for 2 then returns without changing anything.
            final int forQuery = queryCount;

            new ArtistSearchTask(new PlaylistCallback() {
                @Override
                public void onResult(String status, String success, String message, ArrayList<Artist> results) {
                    // A reply to an earlier query is dropped.
                    if (forQuery != queryCount) return;
                    // With no activity attached, getString and the views cannot be used, so the
                    // reply is dropped.
                    if (getActivity() != null) {
                        // status "1" is an answer from the server. success "-1" only shows the
                        // access dialog with the server message.
                        if (status.equals("1")) {
                            if (!success.equals("-1")) {
                                // An empty page ends paging and records the no-artist message.
                                // Artists from earlier pages stay visible, because
                                // updateEmptyState checks the list size first.
                                if (results.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    updateEmptyState();
                                } else {
                                    // Example: page 3 returns items, so page becomes 4 for the
                                    // next scroll load.
                                    page = page + 1;
                                    artists.addAll(results);
                                    showArtists();
                                }
                            } else {
                                network.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Every branch above reaches these lines, so the spinner hides and
                        // scrolling can load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onFinish() {
                    // Shows only the spinner while the list is still empty; items already shown
                    // are left alone.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, network.buildRequest("song_search", page, "", "", AppState.searchQuery,
                    "artist", "", "", "", "", "", "", "", "", "", "", "", null)).execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // No request went out, so a later scroll may ask again.
            loading = false;
        }
    }

    /**
     * Creates the adapter for the first page after a submit; pages loaded by scrolling, with
     * refreshing true, only notify it.
     */
    private void showArtists() {
        if (!refreshing) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid if any artists are held. Otherwise it inflates the no-data, no-internet or
     * server layout according to errorMessage, sets its text, and makes its retry button call
     * loadArtists for the same page and query.
     */
    public void updateEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old content is removed so that each call leaves exactly one layout in the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found)))
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });
            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any items already in the menu are removed, then the search menu is inflated and its
        // SearchView is given queryListener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9: shown if room, with a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                9);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // Bumps queryCount so that older replies are ignored, resets page and the flags, stores
        // the encoded query, empties the list and loads again. Without network, a toast is shown
        // and nothing is reset. Returning true consumes the submit.
        @Override
        public boolean onQueryTextSubmit(String newText) {
            if (network.isNetworkAvailable()) {
                queryCount++;
                page = 1;
                refreshing = false;
                endReached = false;
                // Spaces are stored as %20; the field is static in AppState, and the album search
                // reads it too.
                AppState.searchQuery = newText.replace(" ", "%20");
                artists.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadArtists();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView; nothing is requested until submit.
            return false;
        }
    };
}
