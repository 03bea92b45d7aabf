/*
 * Lists downloaded songs that still have a file in the app's temp folder, and plays them offline
 * when tapped. LoadSongsTask clears the list and shows a spinner, then matches stored downloads
 * against files on a worker thread through loadDownloadedSongs. After that, showSongs builds the
 * adapter. A tap copies the whole list into AppState and starts PlayerService. While started, the
 * fragment listens on the event bus for Album events to redraw its rows, and the search box
 * filters the adapter.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.BusProvider;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecentSongStore;

import app.adapters.SongAdapter;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.items.Album;
import app.items.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    private ListActionHelper songClickHelper;
    private RecentSongStore downloadManager;
    /**
     * Stored as AppState.playListType when a song here starts playback.
     */
    private String sourceName = "download";
    /**
     * Text for the empty view, set from resources in onCreateView.
     */
    private String emptyMessage = "";
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    private SearchView searchView;

    /**
     * Registration lasts from onStart to onStop, so Album events arrive only while the fragment is
     * started. Because the subscription is sticky, the latest one is delivered right at
     * registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the worker thread. For each file in the app-name temp folder under external storage,
     * the first stored download whose title appears in the file name gets that file's path and is
     * added to songs. Example: a file named "Theme A.mp3" matches a song titled "Theme A", while a
     * file that matches no title is left out.
     */
    private void loadDownloadedSongs() {
        try {
            ArrayList<Song> downloadedSongs = downloadManager.getDownloads();
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name)
                    + File.separator + "temp");
            File[] files = myDir.listFiles();
            // listFiles gives null when the folder is missing or unreadable, which leaves the list
            // empty.
            if (files != null) {
                for (File file : files) {
                    for (int i = 0; i < downloadedSongs.size(); i++) {
                        String file_name = new File(file.getAbsolutePath()).getName();
                        if (file_name.contains(downloadedSongs.get(i).getTitle())) {
                            Song song = downloadedSongs.get(i);
                            song.setPath(file.getAbsolutePath());
                            songs.add(song);
                            // Stops at the first match, so each file adds at most one song.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the main thread after the scan. The adapter wraps songs directly, and each tap
     * goes through songClickHelper.
     */
    private void showSongs() {
        adapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                songClickHelper.handleItemClick(pos, "");
            }

            @Override
            public void onListChanged() {

            }
        }, "downloads");
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Shows the list when it has songs. Otherwise it shows the no-data layout with emptyMessage
     * and hides its retry button.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);

            View button = view.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);

            emptyView.addView(view);
        }
    }

    /**
     * Redraws the rows on an Album event, then removes the sticky event so it is not delivered
     * again at the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BusProvider.getBus().removeStickyEvent(album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        downloadManager = new RecentSongStore(getActivity());
        songClickHelper = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String img) {
                // The play list and its settings are all filled in before the service is started
                // with the play action. position indexes the songs list copied here.
                AppState.isOnline = false;
                AppState.playList.clear();
                AppState.playList.addAll(songs);
                AppState.playListType = sourceName;
                AppState.isNewList = true;
                AppState.playPosition = position;
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = root.findViewById(R.id.pb_song_by_cat);
        emptyView = root.findViewById(R.id.fl_empty);
        recyclerView = root.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Starts the scan only after all views are found, since onPreExecute touches them at once.
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);
        return root;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
     * songs is cleared, filled and shown in that order.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            songs.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Skips all view updates when getActivity() is null by the time the scan finishes.
            if (DownloadsFragment.this.getActivity() != null) {
                showSongs();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filters only after the adapter exists and while the search box is expanded. Returning true
     * marks the change as handled.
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
            // Returning false leaves submit to the SearchView's default handling.
            return false;
        }
    };

    /**
     * Replaces any menu items with the search action and connects the filter listener. searchView
     * is set here before the listener can fire.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // 9 = SHOW_AS_ACTION_IF_ROOM | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        MenuItemCompat.setShowAsAction(searchMenuItem, 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
