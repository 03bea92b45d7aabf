/*
 * Shows the recently played songs from RecentSongStore in a vertical list, with an empty panel
 * when there are none, and starts playback of the whole list from a tapped position. onCreateView
 * builds the views and a ListActionHelper, then loads the songs on a background AsyncTask. The
 * adapter is created only after that load, so songAdapter stays null until it finishes. Row taps
 * go to listHelper.handleItemClick, and the ItemClickListener2 given to the helper fills
 * AppState's play queue and sends ACTION_PLAY to PlayerService. Between onStart and onStop the
 * fragment is on the event bus, where a sticky Album event redraws the rows, and the search menu
 * filters them.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

	/**
	 * Backing list shared with the adapter; it is filled once by the background load and copied
	 * into the play queue on each play.
	 */
	private ArrayList<Song> recentSongs;
	private RecentSongAdapter songAdapter;
	private RecyclerView recentRecycler;
	private FrameLayout emptyContainer;
	private ListActionHelper listHelper;
	private RecentSongStore songDatabase;
	/**
	 * Stored as AppState.playListType when playback starts from this list.
	 */
	private String listType = "recent";
	private SearchView searchView;

	public RecentSongsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop, so events arrive only while the fragment is
		// started; a sticky event posted while it is stopped is delivered on the next register.
		BusProvider.getBus().register(this);
	}

	@Override
	public void onStop() {
		BusProvider.getBus().unregister(this);
		super.onStop();
	}

	/**
	 * Shows the list when it has at least one song. Otherwise it replaces the empty panel's
	 * contents with the no-data layout, and removeAllViews keeps repeated calls from stacking
	 * copies.
	 */
	public void updateEmptyView() {
		if (recentSongs.size() > 0) {
			recentRecycler.setVisibility(View.VISIBLE);
			emptyContainer.setVisibility(View.GONE);
		} else {
			recentRecycler.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
			emptyContainer.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_err_nodata, null);
			// Hidden because this screen's load has no retry path.
			view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
			emptyContainer.addView(view);
		}
	}

	/**
	 * A sticky Album event only forces the rows to rebind; removing it afterwards stops it from
	 * being delivered again on the next onStart.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEquilizerChange(Album s) {
		if (songAdapter != null) songAdapter.notifyDataSetChanged();
		BusProvider.getBus().removeStickyEvent(s);
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String s) {
			// Filtering is skipped before the adapter exists and while the search view is
			// collapsed.
			if (songAdapter != null && !searchView.isIconified()) {
				songAdapter.getFilter().filter(s);
				songAdapter.notifyDataSetChanged();
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_recent_songs,
				container, false);
		setHasOptionsMenu(true);

		songDatabase = new RecentSongStore(getActivity());
		listHelper = new ListActionHelper(getActivity(),
				new ItemClickListener2() {
					@Override
					public void onItemClick(int position, String type) {
						AppState.isOnline = true;
						// The list changes between visits, so every tap loads it into the queue.
						AppState.playList.clear();
						AppState.playList.addAll(recentSongs);
						AppState.playListType = listType;
						AppState.isNewList = true;
						AppState.playPosition = position;
						Intent intent = new Intent(getActivity(),
								PlayerService.class);
						intent.setAction("action.ACTION_PLAY");
						getActivity().startService(intent);
					}
				});

		recentSongs = new ArrayList<>();
		emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
		recentRecycler = (RecyclerView) view.findViewById(R.id.rv_recent);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recentRecycler.setLayoutManager(layoutManager);
		recentRecycler.setItemAnimator(new DefaultItemAnimator());
		recentRecycler.setHasFixedSize(true);
		recentRecycler.setNestedScrollingEnabled(false);

		// Reads the store off the main thread; the adapter is built in onPostExecute on the main
		// thread, after recentSongs is filled.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... strings) {
				recentSongs.addAll(songDatabase.getRecent(true,
						AppState.recentLimit));
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				// Null when the fragment was detached before the load finished, in which case no
				// adapter is set and the empty view is not updated.
				if (getActivity() != null) {
					songAdapter = new RecentSongAdapter(getActivity(),
							recentSongs, new ItemClickListener() {
						@Override
						public void onItemClick(int v) {
							// Passes an empty type string; the ItemClickListener2 above does not
							// look at the type.
							listHelper.handleItemClick(v, "");
						}

						@Override
						public void onListChanged() {

						}
					}, "online");
					recentRecycler.setAdapter(songAdapter);
					updateEmptyView();
				}
				super.onPostExecute(s);
			}
		}.execute();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items added earlier to this menu so the menu_search item is not shown beside
		// them.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		MenuItemCompat.setShowAsAction(searchItem, 9);
		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		searchView.setOnQueryTextListener(queryListener);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
