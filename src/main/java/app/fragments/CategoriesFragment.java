/*
 * Shows the category list as a three-column grid that loads one page at a time from the server and
 * grows as the user scrolls. loadCategories asks for the current page, and its callback either
 * appends the results through updateAdapter or shows an error layout through updateEmptyView. The
 * scroll listener and that callback share the loading, endReached and reloading flags. Together
 * they stop scrolling from starting a second request while one is pending, and they stop paging
 * once a page comes back empty. A search box in the options menu filters the adapter.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.EndlessScrollListener;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import app.adapters.CategoryAdapter;
import app.callbacks.ArtistCallback;
import app.callbacks.ItemClickListener2;
import app.items.ArtistItem;
import app.remote.tasks.CategoryLoader;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    /**
     * Every category loaded so far, in page order. The adapter is built on this same list, so
     * appending here and then notifying shows the new pages.
     */
    private ArrayList<ArtistItem> categories;
    private CategoryAdapter adapter;
    private CircularProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private ListActionHelper apiHelper;
    private String errorMessage;
    /**
     * loading is true from the moment a scroll asks for more until the reply or a network failure
     * clears it. endReached turns true on the first empty page and is never cleared here.
     * reloading turns true on the first scroll load, so later pages refresh the existing adapter
     * instead of replacing it.
     */
    private Boolean loading = false, endReached = false, reloading = false;
    /**
     * Next page to request. It starts at 1 and grows by one only after a page with items, so an
     * empty or failed reply asks for the same page again next time.
     */
    private int page = 1;
    private SearchView searchView;

    public CategoriesFragment() {

    }

    /**
     * Requests the page held in page when the network is up, and the reply then appends items,
     * marks the end or shows an error. Without network it shows the offline layout at once.
     */
    private void loadCategories() {
        if (apiHelper.isNetworkAvailable()) {
            new CategoryLoader(new ArtistCallback() {
                @Override
                public void onFinish() {
                    // Only while nothing has been shown yet does the spinner replace the grid and
                    // the empty view. On later pages the grid stays visible.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String verifyStatus, String message, ArrayList<ArtistItem> arrayList) {
                    // When getActivity() is null, nothing below runs, and loading stays true.
                    if (CategoriesFragment.this.getActivity() != null) {
                        // A success of "1" with a verifyStatus of "-1" leaves the list as it is
                        // and opens the unauthorized-access dialog with the server's message.
                        if (success.equals("1")) {
                            if (!verifyStatus.equals("-1")) {
                                // An empty page ends paging. If categories are already shown,
                                // updateEmptyView keeps the grid visible, and only an empty first
                                // page brings up the no-data layout.
                                if (arrayList.size() == 0) {
                                    endReached = true;
                                    if (adapter != null) adapter.hideFooter();
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    updateEmptyView();
                                } else {
                                    // Example: after page 1 returns items, page becomes 2, so the
                                    // next scroll asks for page 2.
                                    page = page + 1;
                                    categories.addAll(arrayList);
                                    updateAdapter();
                                }
                            } else {
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Runs for every reply that reaches a live activity, including the
                        // unauthorized dialog case.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, apiHelper.buildRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // No request went out, so a later scroll may ask again.
            loading = false;
        }
    }

    /**
     * The first page with items builds the adapter on categories and attaches it. After a scroll
     * load, reloading is true and the adapter already wraps the same list, so a refresh is enough.
     */
    private void updateAdapter() {
        if (!reloading) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any category is loaded. Otherwise it fills the empty view with the error
     * layout that matches errorMessage.
     */
    public void updateEmptyView() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // The layout is chosen by comparing against the same three strings that the callers
            // assign to errorMessage before calling here. updateAdapter calls here only after
            // adding items, so it never reaches this branch.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            TextView textView = view.findViewById(R.id.tv_empty_msg);

            textView.setText(errorMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same page, since page only advances after a page with items.
                    loadCategories();
                }
            });
            emptyView.addView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_categories, container, false);
        apiHelper = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String img) {
                // Opens the songs of the tapped category, passing its id and name with the
                // categories label as the type.
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        categories = new ArrayList<>();
        progressBar = root.findViewById(R.id.pb_cat);
        emptyView = root.findViewById(R.id.fl_empty);
        recyclerView = root.findViewById(R.id.rv_cat);
        // Three columns. The footer item takes the full span count and every other item takes
        // one.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three columns the footer spans all 3 cells and each category takes 1, so
                // the footer sits alone on its own row.
                return (adapter.isFooter(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Hands the tapped position to apiHelper with an empty image string.
                apiHelper.handleItemClick(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int total_count) {
                if (!endReached) {
                    if (!loading) {
                        // Set before posting, so scroll callbacks that arrive before the load
                        // starts return without queuing a second one.
                        loading = true;
                        // Even with a zero delay, the load runs on a later pass of the main
                        // thread's queue rather than inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloading = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    // Once the end is reached, each further scroll to the bottom just hides the
                    // footer.
                    adapter.hideFooter();
                }
            }
        });

        loadCategories();
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so the search action is the only one.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // 9 = SHOW_AS_ACTION_IF_ROOM | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        MenuItemCompat.setShowAsAction(searchMenuItem, 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filters the adapter's items as the query text arrives. It does nothing before the first page
     * has created the adapter, or while searchView.isIconified() is true.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling, because
            // filtering already happens on each text change.
            return false;
        }
    };
}
