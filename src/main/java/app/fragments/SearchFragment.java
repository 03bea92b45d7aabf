/*
 * Runs an online search for AppState.searchQuery and shows the matching songs, artists and albums
 * in three horizontal lists, each with a count and a link to a full-list fragment. performSearch
 * builds a "song_search" request with ListActionHelper and runs a SearchTask. Its LibraryCallback
 * fills the three shared lists, sets the counts and calls populateResults, which attaches fresh
 * adapters and calls updateEmptyView to choose between the result sections and an error panel.
 * errorMessage carries the outcome to updateEmptyView, which picks its layout by comparing it with
 * three error strings. Tapping a song queues every found song and starts PlayerService; tapping an
 * artist or album opens SongByCatActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.SearchSongAdapter;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.callbacks.LibraryCallback;
import app.items.Album;
import app.items.Artist;
import app.items.Song;
import app.remote.tasks.SearchTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

	private RecyclerView artistsRecycler, albumsRecycler, songsRecycler;
	private ArtistAdapter2 artistAdapter;
	private AlbumAdapter2 albumAdapter;
	private SearchSongAdapter songAdapter;
	/**
	 * Lists shared by the adapters, the search callback and the click handlers; after onCreateView
	 * they are cleared and refilled in place, never replaced.
	 */
	private ArrayList<Song> songs;
	private ArrayList<Artist> artists;
	private ArrayList<Album> albums;
	private FrameLayout emptyContainer;
	private ListActionHelper listHelper;
	private CircularProgressBar progressBar;
	/**
	 * Holds err_no_data_found, err_server or err_internet_not_conn; updateEmptyView matches it
	 * exactly against those strings to pick a layout.
	 */
	private String errorMessage;
	/** Counts the submitted queries, so that a late reply to an earlier one is dropped. */
	private int queryCount = 0;
	private LinearLayout songsContainer, artistsContainer, albumsContainer, searchContainer;
	private TextView allSongsText, artistsText, albumsText, artistCountText, albumCountText, songCountText;
	private SearchView searchView;

	public SearchFragment() {
	}

	/**
	 * Without network it goes straight to the internet error panel and starts no task.
	 */
	private void performSearch() {
		if (listHelper.isNetworkAvailable()) {
			// Captures the query number when the search starts. For example, after two submits
			// queryCount is 2, so a reply carrying forQuery 1 is dropped.
			final int forQuery = queryCount;
			new SearchTask(
					new LibraryCallback() {

						@Override
						public void onResult(String status,
											 ArrayList<Song> list_songs,
											 ArrayList<Artist> list_artist,
											 ArrayList<Album> list_albums) {

							// A reply to an earlier query is dropped.
							if (forQuery != queryCount) return;
							if (getActivity() != null) {
								// "1" is the only status treated as success; anything else shows
								// the server error panel.
								if (status.equals("1")) {
									// Set to the no-data message first so that, if all three lists
									// come back empty, updateEmptyView shows the no-data panel
									// instead of the results.
									errorMessage = getString(R.string.err_no_data_found);
									songs.addAll(list_songs);
									artists.addAll(list_artist);
									albums.addAll(list_albums);
									// Counts are shown in parentheses; for example, three albums
									// give "(3)".
									albumCountText.setText("(" + albums.size() + ")");
									artistCountText.setText("(" + artists.size() + ")");
									songCountText.setText("(" + songs.size() + ")");
									populateResults();
								} else {
									errorMessage = getString(R.string.err_server);
									updateEmptyView();
								}
							}

							// A dropped stale reply returns before this line, leaving the progress
							// bar for the current query's reply to hide; a current reply hides it
							// even when the fragment is detached.
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onFinish() {
							// Empties only the song list and hides both panels while the progress
							// bar is shown; artists and albums are emptied in onQueryTextSubmit.
							songs.clear();
							emptyContainer.setVisibility(View.GONE);
							searchContainer.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
					},
					listHelper.buildRequest(
							"song_search",
							1,
							"",
							"",
							AppState.searchQuery,
							"", "", "", "",
							"", "", "", "",
							"", "", "", "",
							null)).execute();
		} else {
			errorMessage = getString(R.string.err_internet_not_conn);
			updateEmptyView();
		}
	}

	/**
	 * Builds new adapters over the same lists each time results arrive, then refreshes which
	 * sections are visible.
	 */
	private void populateResults() {

		songAdapter = new SearchSongAdapter(getActivity(), songs,
				new ItemClickListener() {

					@Override
					public void onItemClick(int v) {
						// Queues every found song, not only the tapped one, under type "search",
						// and asks PlayerService to play from position v.
						AppState.isOnline = true;
						AppState.playList.clear();
						AppState.playList.addAll(songs);
						AppState.playListType = "search";
						AppState.isNewList = true;
						AppState.playPosition = v;
						Intent intent = new Intent(getActivity(),
								PlayerService.class);
						intent.setAction("action.ACTION_PLAY");
						getActivity().startService(intent);
					}

					@Override
					public void onListChanged() {

					}
				});
		songsRecycler.setAdapter(songAdapter);


		artistAdapter = new ArtistAdapter2(artists);
		artistsRecycler.setAdapter(artistAdapter);


		albumAdapter = new AlbumAdapter2(albums);
		albumsRecycler.setAdapter(albumAdapter);

		updateEmptyView();
	}

	public void updateEmptyView() {

		// Any non-empty list shows the results block, and each section shows only if its own list
		// is non-empty. For example, 5 songs, 0 artists and 2 albums hide just the artist section.
		if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
			searchContainer.setVisibility(View.VISIBLE);
			if (songs.size() > 0) {
				songsContainer.setVisibility(View.VISIBLE);
			} else {
				songsContainer.setVisibility(View.GONE);
			}

			if (artists.size() > 0) {
				artistsContainer.setVisibility(View.VISIBLE);
			} else {
				artistsContainer.setVisibility(View.GONE);
			}

			if (albums.size() > 0) {
				albumsContainer.setVisibility(View.VISIBLE);
			} else {
				albumsContainer.setVisibility(View.GONE);
			}
		} else {
			// searchContainer is left as it is here; onFinish hides it whenever a search starts.
			emptyContainer.setVisibility(View.VISIBLE);
			emptyContainer.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;

			// The layout follows errorMessage, and the message text is then written into that
			// layout's tv_empty_msg.
			if (errorMessage.equals(getString(R.string.err_no_data_found))) {
				view = inflater.inflate(R.layout.layout_err_nodata, null);
			} else if (errorMessage.equals(getString(
					R.string.err_internet_not_conn))) {
				view = inflater.inflate(R.layout.layout_err_internet, null);
			} else if (errorMessage
					.equals(getString(R.string.err_server))) {
				view = inflater.inflate(R.layout.layout_err_server, null);
			}

			((TextView) view.findViewById(R.id.tv_empty_msg))
					.setText(errorMessage);

			// The retry button reruns performSearch with the current AppState.searchQuery and
			// queryCount.
			view.findViewById(R.id.btn_empty_try).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							performSearch();
						}
					});
			emptyContainer.addView(view);
		}
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String s) {
			// Returning false leaves typing to the SearchView's own handling, so searches run only
			// on submit.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String s) {
			// When offline, a submit only shows a toast and leaves the previous results and query
			// as they were.
			if (listHelper.isNetworkAvailable()) {
				// Bumping the count before the search starts makes any reply still pending for the
				// previous query stale.
				queryCount++;
				// Spaces are encoded for the request, so "one piece" becomes "one%20piece"; other
				// characters are passed as typed.
				AppState.searchQuery = s.replace(" ", "%20");
				songs.clear();
				artists.clear();
				albums.clear();
				// Adapters are null until the first results arrive; notifying clears the visible
				// rows now instead of waiting for the reply.
				if (songAdapter!=null) {
					songAdapter.notifyDataSetChanged();
				}
				if (albumAdapter!=null) {
					albumAdapter.notifyDataSetChanged();
				}
				if (artistAdapter!=null) {
					artistAdapter.notifyDataSetChanged();
				}
				performSearch();
			} else {
				Toast.makeText(getActivity(), getResources()
						.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_search, container, false);

		listHelper = new ListActionHelper(getActivity(),
			new ItemClickListener2() {

				@Override
				public void onItemClick(int position, String type) {
					// The type string decides which list supplies the id and name; a type that
					// matches neither still starts the activity, with no extras.
					Intent intent = new Intent(getActivity(), SongByCatActivity.class);
					if (type.equals(getString(R.string.artist))) {
						intent.putExtra("type", getString(R.string.artist));
						intent.putExtra("id", artists.get(position).getId());
						intent.putExtra("name", artists.get(position).getName());
					} else if (type.equals(getString(R.string.albums))) {
						intent.putExtra("type", getString(R.string.albums));
						intent.putExtra("id", albums.get(position).getId());
						intent.putExtra("name", albums.get(position).getName());
					}
					startActivity(intent);
				}

			});
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

		// The lists must exist before the performSearch call at the end of this method, because
		// the callback and updateEmptyView read them.
		songs = new ArrayList<>();
		artists = new ArrayList<>();
		albums = new ArrayList<>();

		LinearLayout topSmallAdView = (LinearLayout) view.findViewById(R.id.ll_adView);
		LinearLayout topLargeAdView = (LinearLayout) view.findViewById(R.id.ll_adView2);
		listHelper.showAd(topSmallAdView);
		listHelper.showAd(topLargeAdView);

		emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
		progressBar = (CircularProgressBar) view.findViewById(R.id.pb_search);

		artistsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_artist);
		// All three result lists scroll horizontally.
		LinearLayoutManager horoscopeManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		artistsRecycler.setLayoutManager(horoscopeManager);
		artistsRecycler.setItemAnimator(new DefaultItemAnimator());
		artistsRecycler.setHasFixedSize(true);

		albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_albums);
		LinearLayoutManager reviewsManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		albumsRecycler.setLayoutManager(reviewsManager);
		albumsRecycler.setItemAnimator(new DefaultItemAnimator());
		albumsRecycler.setHasFixedSize(true);

		songsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_songs);
		LinearLayoutManager eventsManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		songsRecycler.setLayoutManager(eventsManager);
		songsRecycler.setItemAnimator(new DefaultItemAnimator());
		songsRecycler.setHasFixedSize(true);

		searchContainer = (LinearLayout) view.findViewById(R.id.ll_search);
		songsContainer = (LinearLayout) view.findViewById(R.id.ll_search_song);
		artistsContainer = (LinearLayout) view.findViewById(R.id.ll_search_artist);
		albumsContainer = (LinearLayout) view.findViewById(R.id.ll_search_albums);

		artistCountText = (TextView) view.findViewById(R.id.tv_search_artist_tot);
		albumCountText = (TextView) view.findViewById(R.id.tv_search_albums_tot);
		songCountText = (TextView) view.findViewById(R.id.tv_search_songs_tot);

		artistsText = (TextView) view.findViewById(R.id.tv_search_artist);
		allSongsText = (TextView) view.findViewById(R.id.tv_search_songs_all);
		albumsText = (TextView) view.findViewById(R.id.tv_search_albums);

		// Artist and album taps pass a type string to listHelper.handleItemClick; the
		// ItemClickListener2 above compares that type with R.string.artist or R.string.albums.
		artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(
			getActivity(), new RecyclerItemClickListener.ItemClickCallback() {

			@Override
			public void onItemClick(View childView, int position) {
				listHelper.handleItemClick(position,
					getString(R.string.artist));
			}

		}));
		albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(
			getActivity(), new RecyclerItemClickListener.ItemClickCallback() {

			@Override
			public void onItemClick(View childView, int position) {
				listHelper.handleItemClick(position,
					getString(R.string.albums));
			}

		}));

		allSongsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Adds the full song-list fragment over this one and puts it on the back stack
				// under the search_songs name, so Back returns here.
				SongSearchFragment fragment = new SongSearchFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// Hides the fragment whose index equals the back stack depth; with an empty back
				// stack, for example, that is the first fragment in the manager's list.
				ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
				ft.add(R.id.fragment, fragment, getString(R.string.search_songs));
				ft.addToBackStack(getString(R.string.search_songs));
				ft.commit();
			}
		});

		artistsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArtistSearchFragment fragment = new ArtistSearchFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
				ft.add(R.id.fragment, fragment, getString(R.string.search_artist));
				ft.addToBackStack(getString(R.string.search_artist));
				ft.commit();
			}
		});

		albumsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlbumSearchFragment fragment = new AlbumSearchFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
				ft.add(R.id.fragment, fragment, getString(R.string.search_albums));
				ft.addToBackStack(getString(R.string.search_albums));
				ft.commit();
			}
		});

		// The first search uses whatever AppState.searchQuery already holds, with query number 0.
		performSearch();
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes earlier items so only the menu_search item remains; unlike RecentSongsFragment,
		// this method does not call super.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		MenuItemCompat.setShowAsAction(searchItem, 9);
		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		searchView.setOnQueryTextListener(queryListener);
	}
}
