/*
 * Lists the device's music artists from the MediaStore audio artists table in a three-column grid
 * and opens a song list for the artist that is tapped. A LoadArtistsTask fills the static
 * AppState.artistList on a background thread, then, back on the main thread, wraps that shared
 * list in an ArtistAdapter and switches between the grid and a no-data message. The task starts
 * either from setUserVisibleHint, once the view exists and nothing has loaded, or from
 * onCreateView when an adapter is kept or the page is already visible. Because the list is static
 * and queried only while empty, later loads reuse it.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.SongByOfflineActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import app.adapters.ArtistAdapter;
import app.callbacks.ItemClickListener2;
import app.items.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Filled from a string resource in onCreateView and shown by updateEmptyView when the shared
     * list is empty.
     */
    private String emptyMessage = "";
    /**
     * Set true only by setupAdapter when it first creates the adapter; from then on
     * setUserVisibleHint starts no more loads.
     */
    private Boolean loaded = false;

    private SearchView searchView;

    /**
     * Receives the grid position from the touch listener and calls back with it, and the callback
     * reads that position through adapter.getItem.
     */
    private ListActionHelper songOpener;


    /**
     * Filters the adapter with each query text change. Nothing happens before the adapter exists
     * or while searchView.isIconified() returns true, and the query is always reported as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    public static ArtistFragment newInstance(int param1) {
        ArtistFragment fragment = new ArtistFragment();
        return fragment;
    }

    // Loads the artists the first time the page becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A non-null recyclerView means onCreateView has run, so the task's onPreExecute can touch
        // the views.
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new LoadArtistsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs on the task's background thread and appends one Artist per cursor row to the shared
     * list, turning the long _ID into a string and passing the literal "null" for the last two
     * fields. Any exception is printed and swallowed, so rows added before a failure stay in the
     * list.
     */
    private void loadArtists() {
        try {
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        AppState.artistList.add(new Artist(id, name, "null", "null"));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The adapter is created only once and is built
     * over the shared list itself.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ArtistAdapter(getActivity(), AppState.artistList);
            recyclerView.setAdapter(adapter);
            loaded = true;
        }
        updateEmptyView();
    }

    /**
     * Looks at the shared list's size, not at the adapter's filtered rows. The empty branch clears
     * emptyLayout before adding the inflated message, so repeated calls leave a single copy, and
     * it hides the retry button.
     */
    public void updateEmptyView() {
        if (AppState.artistList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_msg = view.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(emptyMessage);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // The extras carry the localized artist label under "type", plus the tapped artist's id
        // and name, read from the adapter at that position.
        songOpener = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int pos, String path) {
                Intent album = new Intent(getActivity(), SongByOfflineActivity.class);
                album.putExtra("type", getString(R.string.artist));
                album.putExtra("id", adapter.getItem(pos).getId());
                album.putExtra("name", adapter.getItem(pos).getName());
                startActivity(album);
            }
        });
        emptyMessage=getString(R.string.err_no_artist_found);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_cat);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                songOpener.handleItemClick(position, "");
            }
        }));
        // A kept adapter goes on a new view, and a page already visible loads now: the pager can
        // tell it so before its view exists.
        if (adapter != null) recyclerView.setAdapter(adapter);
        // If the shared list is already filled, the task skips the query and only reruns
        // setupAdapter and the visibility switching.
        if (adapter != null || getUserVisibleHint()) new LoadArtistsTask().execute();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items from earlier inflations, so the search item appears only
        // once.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        MenuItem item = menu.findItem(R.id.menu_search);
        // queryListener reads this field, so filtering works only after the menu has been created.
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Runs as an inner class holding the fragment. onPreExecute hides both the grid and the empty
     * view behind the progress bar, and onPostExecute restores one of them.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // A shared list that is not empty is reused without querying the MediaStore again.
            if (AppState.artistList.size() == 0) {
                loadArtists();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // When getActivity() is null, the adapter is not set up, loaded stays false and the
            // progress bar stays visible.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
