/*
 * Shows the user's playlists from RecentSongStore in a two-column grid. It offers a dialog to add
 * a playlist, search filtering, and opens SongByOFFPlaylistActivity with the tapped PlayEvent. One
 * ArrayList, created in onCreateView, is shared with the adapter. Each refresh clears and refills
 * it in place from the store, then notifies the adapter, so the adapter keeps the same list
 * reference. Refreshes happen on each resume after the first, when the page becomes visible, and
 * after a playlist is added. updateEmptyView then switches between the grid and an inflated
 * no-data message.
 */
package app.fragments;

import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.SongByOFFPlaylistActivity;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecentSongStore;

import app.adapters.PlaylistAdapter;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.items.PlayEvent;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * getPlaylists(false) and addPlaylist(name, false) both return a full list, which is used to
     * refill playlists.
     */
    private RecentSongStore playlistHelper;
    private ListActionHelper itemHelper;
    private PlaylistAdapter adapter;
    private Button addButton;

    private RecyclerView recyclerView;

    /**
     * This list is handed to the adapter, so every refresh must change its contents rather than
     * assign a new list.
     */
    private ArrayList<PlayEvent> playlists;
    private FrameLayout emptyLayout;
    /**
     * Stays false until the first onResume(), which only sets it; reloading starts with the second
     * call.
     */
    private Boolean loaded = false;

    private SearchView searchView;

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

    public static PlaylistFragment newInstance(int param1) {
        PlaylistFragment fragment = new PlaylistFragment();
        return fragment;
    }

    /**
     * Opens a dialog with no title. Add does nothing on blank or whitespace-only input and leaves
     * the dialog open. Any other text is passed untrimmed, so " Rock " passes the check and is
     * stored with its spaces.
     */
    private void showAddPlaylistDialog() {

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText editText = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView iv_close = dialog.findViewById(R.id.iv_addplay_close);

        Button add = dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editText.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The store returns the whole list after the insert, and it replaces the
                    // shared list's contents before the adapter is notified.
                    playlists.addAll(playlistHelper.addPlaylist(editText.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The width and height are set after show(), making the dialog full width and as tall as
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posting moves the focus and keyboard request to a later main-thread message, after the
        // dialog has been shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
    }


    // Reloads the playlists on every resume except the first one
    @Override
    public void onResume() {
        if (loaded && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistHelper.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            loaded = true;
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A null adapter means onCreateView has not run yet. The pager can send this hint before
        // that, and the refresh is skipped then.
        if (isVisibleToUser && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistHelper.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Counts the unfiltered shared list. It is also called by the adapter through onListChanged.
     * The empty branch removes the old message before inflating a new one, so only one copy is
     * present, and it hides the retry button.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_msg = view.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(getString(R.string.err_no_playlist_found));

            View btn_try = view.findViewById(R.id.btn_empty_try);
            btn_try.setVisibility(View.GONE);

            emptyLayout.addView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistHelper = new RecentSongStore(getActivity());
        // adapter.getItem(pos) is put straight into the intent under "item", so
        // SongByOFFPlaylistActivity receives the whole PlayEvent.
        itemHelper = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int pos, String path) {
                Intent playlist = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                playlist.putExtra("item", adapter.getItem(pos));
                startActivity(playlist);
            }
        });

        // Each new view builds a new list and adapter, loaded from the store before the adapter is
        // created over it.
        playlists = new ArrayList<>();
        playlists.addAll(playlistHelper.getPlaylists(false));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyLayout = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // Taps go through itemHelper to the callback above, and onListChanged lets the adapter ask
        // for the empty view to be rechecked after it changes the list.
        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                itemHelper.handleItemClick(pos, "");
            }

            @Override
            public void onListChanged() {
                updateEmptyView();
            }
        }, false);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps a single search item even if another fragment has already inflated
        // the same menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

 
}
