/*
 * Shows the favourite songs read from RecentSongStore in a vertical list. Tapping a row copies the
 * whole list into the shared AppState player queue and starts PlayerService at that row.
 * onCreateView builds the list once, wires the adapter's row clicks to a ListActionHelper, and
 * shows a no-data layout when nothing is stored. Text typed into the menu's search field goes to
 * the adapter's filter. An Album event from the bus, received only between onStart and onStop,
 * redraws the rows.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecentSongStore;
import app.adapters.RecentSongAdapter;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.items.Album;
import app.items.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouriteFragment extends Fragment {

    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    private RecentSongAdapter adapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private ListActionHelper playbackController;
    /**
     * Written into AppState.playListType when playback starts; the adapter is given the literal
     * "fav" separately.
     */
    private String category = "fav";
    private SearchView searchView;

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between this call and the unregister in onStop. Because the Album
        // subscription is sticky, one posted while the fragment was stopped is delivered on the
        // next register.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread, and also receives an Album posted before this subscriber was
     * attached. The Album's content is never read; it only triggers a refresh and is then handed
     * back to the bus.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album message) {
        adapter.notifyDataSetChanged();
        // Removing the sticky event stops it being replayed at the next registration, which would
        // trigger another redraw.
        BusProvider.getBus().removeStickyEvent(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        final RecentSongStore store = new RecentSongStore(getActivity());
        playbackController = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String id) {
                // This one flag sets both isPlayStarted and isOnline to true.
                Boolean online = true;
                AppState.isPlayStarted = online;
                // Load this list into the player queue; it changes between visits.
                AppState.playList.clear();
                AppState.playList.addAll(songs);
                AppState.playListType = category;
                AppState.isOnline = online;
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // Every AppState field is set before the intent is sent, so the new queue, type
                // and position are in place when the service receives this action.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        // The list is read once for each view creation; nothing here reloads it later, so changes
        // to favourites appear only when the view is rebuilt.
        songs.addAll(store.getFavouriteSongs());

        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        // The store is read synchronously above, so there is no loading phase and the bar is
        // hidden at once.
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new RecentSongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Row clicks go through playbackController, which was built with the
                // ItemClickListener2 above.
                playbackController.handleItemClick(position, "");
            }

            @Override
            public void onListChanged() {

            }
        }, "fav");
        recyclerView.setAdapter(adapter);

        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Clearing first keeps only one no-data layout inside fl_empty, even if this branch
            // runs again.
            emptyView.removeAllViews();
            LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater1.inflate(R.layout.layout_err_nodata, null);
            // The retry button is hidden because no code here reloads the list.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String text) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String text) {
            // Filtering runs only while the search field is expanded. searchView is assigned in
            // onCreateOptionsMenu, so that method must run first.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(text);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing removes any items already in the menu before the search menu is inflated, so
        // only this fragment's item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, 9);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
