/*
 * Builds the home screen: one remote request returns banners, albums, artists and trending songs,
 * and recently played songs come from a local store. Together they fill a banner pager and four
 * horizontal lists. onCreateView binds the views and creates the ListActionHelper first, then
 * calls loadHomeData, because the load callback writes into those views and lists. List taps call
 * ListActionHelper.handleItemClick with a type label, and the listener given to that helper
 * branches on the same labels. It either writes the shared AppState play list and starts
 * PlayerService, or opens another fragment or activity. A submitted search stores the query in
 * AppState and stacks a SearchFragment over this one.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.dorvaza.onlinemp3.BaseActivity;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.RecentSongStore;
import com.dorvaza.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.BannerPagerAdapter;
import app.adapters.SearchSongAdapter;
import app.remote.tasks.HomeLoadTask;
import app.items.Album;
import app.items.Artist;
import app.items.Banner;
import app.items.Song;
import app.callbacks.ItemClickListener;
import app.callbacks.ItemClickListener2;
import app.callbacks.MultiListCallback;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Each section's backing list and adapter are kept as fields so the load callback can fill them
 * after onCreateView has returned.
 */
public class HomeFragment extends Fragment {

    private EnchantedViewPager bannerPager;
    private RecyclerView artistList, songList, albumList, recentList;
    /**
     * These lists are copied into AppState.playList when a row is tapped, so their order must
     * match the rows shown, or the tapped position would play a different song.
     */
    private ArrayList<Song> trendingSongs, recentSongs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Banner> banners;
    private ArtistAdapter2 artistAdapter;
    private RecentSongStore recentStore;
    private AlbumAdapter2 albumAdapter;
    private SearchSongAdapter songAdapter, recentAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyFrame;
    private LinearLayout homeLayout, trendingLayout, artistLayout, albumLayout, recentLayout;
    private TextView songsAllText, recentAllText, albumsAllText, artistAllText;
    private BannerPagerAdapter bannerAdapter;
    /**
     * currentType starts empty and is set to "trend" or "home_recent" by the tap handler, which
     * compares it with AppState.playListType to decide whether the shared list must be rebuilt.
     */
    private String errorText, currentType = "";
    /**
     * Created first in onCreateView because loadHomeData and every click handler call it for
     * network checks, ads and request building.
     */
    private ListActionHelper playbackController;
    private LinearLayout adLayout, adLayout2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this, onCreateOptionsMenu is never called and the search action does not appear.
        setHasOptionsMenu(true);

        // Each branch matches one type label passed to handleItemClick by a list handler below; an
        // unmatched label does nothing.
        playbackController = new ListActionHelper(getActivity(), new ItemClickListener2() {
            @Override
            public void onItemClick(int position, String type) {

                // Trending rows: tapping index 3 and then index 5 rebuilds the play list only on
                // the first tap, because after that playListType already equals "trend"; the
                // second tap only moves playPosition to 5.
                if (type.equals(getString(R.string.songs))) {

                    AppState.isPlayStarted = true;
                    currentType = "trend";
                    // Rebuilding sets isNewList to true; when the list is kept, isNewList keeps
                    // whatever value it already had.
                    if (!AppState.playListType.equals(currentType)) {
                        AppState.playList.clear();
                        AppState.playList.addAll(trendingSongs);
                        AppState.playListType = currentType;
                        AppState.isNewList = true;
                    }

                    // The position indexes AppState.playList, which for this branch holds
                    // trendingSongs in row order, so it selects the tapped song.
                    AppState.playPosition = position;

                    // The play request is sent only after the shared play state above has been
                    // written.
                    Intent playerService = new Intent(getActivity(), PlayerService.class);
                    playerService.setAction("action.ACTION_PLAY");
                    getActivity().startService(playerService);

                } else if (type.equals(getString(R.string.recent))) {

                    currentType = "home_recent";
                    AppState.isPlayStarted = true;
                    // The recent row changes between visits, so every tap reloads it. Switching
                    // between trending and recent always rebuilds the list and sets isNewList.
                    AppState.playList.clear();
                    AppState.playList.addAll(recentSongs);
                    AppState.playListType = currentType;
                    AppState.isNewList = true;

                    AppState.playPosition = position;

                    Intent playerService = new Intent(getActivity(), PlayerService.class);
                    playerService.setAction("action.ACTION_PLAY");
                    getActivity().startService(playerService);

                } else if (type.equals(getString(R.string.artist))) {

                    // Open the albums screen for the selected artist
                    Fragment cf = new ArtistAlbumsFragment();
                    Bundle bundle = new Bundle();
                    // Position must be inside the loaded artists list; Artist has to be
                    // Serializable for this call to compile.
                    bundle.putSerializable("item", artists.get(position));
                    cf.setArguments(bundle);

                    // Hides the fragment whose index in getFragments() equals the back stack count
                    // (index 0 from a fresh home screen), adds the new fragment into
                    // R.id.fragment, and records the step so Back removes it and shows the hidden
                    // one again.
                    androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(4097);
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    ft.add(R.id.fragment, cf, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();

                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

                } else if (type.equals(getString(R.string.albums))) {

                    // Albums open in a separate activity, which is given the album's id and name
                    // plus the albums label as its type.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                    startActivity(intent);

                } else if (type.equals(getString(R.string.banner))) {

                    // Unlike albums, a banner also passes its own song data in the "songs" extra.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);

                }

            }
        });

        recentStore = new RecentSongStore(getActivity());
        adLayout = view.findViewById(R.id.ll_adView);
        adLayout2 = view.findViewById(R.id.ll_adView2);

        // The lists are created before loadHomeData runs because its result callback appends to
        // them rather than assigning new ones.
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = view.findViewById(R.id.pb_home);
        emptyFrame = view.findViewById(R.id.fl_empty);
        // The error layout is inflated with no root and then added to emptyFrame. Its retry button
        // runs loadHomeData again, so a later success appends to whatever the lists already hold.
        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyFrame.addView(parent);
        parent.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeData();
            }
        });

        bannerPager = view.findViewById(R.id.viewPager_home);
        bannerPager.useAlpha();
        bannerPager.useScale();

        artistList = view.findViewById(R.id.rv_home_artist);
        // Each RecyclerView gets its own LinearLayoutManager, because one manager cannot be
        // attached to two RecyclerViews; llm is only reused as a variable name.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(llm);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = view.findViewById(R.id.rv_home_albums);
        llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumList.setLayoutManager(llm);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = view.findViewById(R.id.rv_home_songs);
        llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        recentList = view.findViewById(R.id.rv_home_recent);
        llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(llm);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        homeLayout = view.findViewById(R.id.ll_home);
        trendingLayout = view.findViewById(R.id.ll_trending);
        artistLayout = view.findViewById(R.id.ll_artist);
        albumLayout = view.findViewById(R.id.ll_albums);
        recentLayout = view.findViewById(R.id.ll_recent);
        artistAllText = view.findViewById(R.id.tv_home_artist_all);
        songsAllText = view.findViewById(R.id.tv_home_songs_all);
        albumsAllText = view.findViewById(R.id.tv_home_albums_all);
        recentAllText = view.findViewById(R.id.tv_home_recent_all);

        // Called only after every view above is bound, since the load callbacks change their
        // visibility and set their adapters.
        loadHomeData();

        // Artist and album taps come from touch listeners on the lists, while trending and recent
        // taps come from the adapters' own click callbacks set in loadHomeData.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                playbackController.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                playbackController.handleItemClick(position, getString(R.string.albums));
            }
        }));

        // The three "see all" handlers use the same hide, add and back-stack pattern as the artist
        // tap, each with its own tag and toolbar title.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new ArtistListFragment();

                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(4097);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));

            }
        });

        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new AlbumListFragment();

                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(4097);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

            }
        });

        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new SongByCategoryFragment();

                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(4097);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));

            }
        });

        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from this call is printed and swallowed, so a failure leaves the
                // screen unchanged.
                try {
                    PlayerHolder.instance.play(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Created as a field so onCreateOptionsMenu can attach the same listener each time the menu is
     * rebuilt.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            // Spaces become %20 before storing, so "love song" is saved as "love%20song"; no other
            // characters are encoded.
            AppState.searchQuery = query.replace(" ", "%20");

            Fragment cf = new SearchFragment();
            androidx.fragment.app.FragmentManager fm = getFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(4097);
            // Unlike the other transactions, this one finds the fragment to hide by the home tag
            // rather than by back stack count.
            ft.hide(fm.findFragmentByTag(HomeFragment.this.getString(R.string.home)));
            ft.add(R.id.fragment, cf, HomeFragment.this.getString(R.string.search));
            ft.addToBackStack(HomeFragment.this.getString(R.string.search));
            ft.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; nothing is
            // filtered per keystroke.
            return false;
        }
    };

    /**
     * Runs one home request when the network is up; otherwise it shows the retry frame and hides
     * the spinner.
     */
    private void loadHomeData() {

        if (playbackController.isNetworkAvailable()) {
            // Only "home" and page 0 carry values in the request; every other argument is an empty
            // string or null.
            new HomeLoadTask(new MultiListCallback() {
                @Override
                public void onResult(String success, ArrayList<Banner> banners_new, ArrayList<Album> albums_new, ArrayList<Artist> artist_new, ArrayList<Song> song_new) {
                    // When detached, every view and adapter update is skipped. The two ad calls
                    // below still run in either case.
                    if (getActivity() != null) {
                        // Only the string "1" counts as success; any other value takes the server
                        // error path and leaves homeLayout hidden.
                        if (success.equals("1")) {

                            // New items are appended, not swapped in, so each successful load adds
                            // to the existing contents.
                            banners.addAll(banners_new);
                            albums.addAll(albums_new);
                            artists.addAll(artist_new);
                            trendingSongs.addAll(song_new);
                            // Recent songs come from the local store, not from the response, with
                            // "15" passed as its second argument.
                            recentSongs.addAll(recentStore.getRecent(true, "15"));

                            // If nothing is queued yet, the trending songs seed the shared play
                            // list and the first one becomes the current song under the "home"
                            // source. playListType is not changed here, so a later trending tap
                            // compares against its old value.
                            if (AppState.playList.size() == 0 && song_new.size() > 0) {
                                AppState.playList.addAll(song_new);
                                ((BaseActivity) getActivity()).setCurrentSong(AppState.playList.get(0), "home");
                            }

                            // Visibility is set from the filled lists before the adapters are
                            // attached.
                            updateSectionVisibility();

                            bannerAdapter = new BannerPagerAdapter(getActivity(), banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners the pager opens on index 1, leaving a
                            // neighbour on each side; with one or two it stays on index 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }
                            artistAdapter = new ArtistAdapter2(artists);
                            artistList.setAdapter(artistAdapter);

                            // Trending taps are checked for a connection first; when offline, a
                            // toast is shown and nothing is played.
                            songAdapter = new SearchSongAdapter(getActivity(), trendingSongs, new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (playbackController.isNetworkAvailable()) {
                                        playbackController.handleItemClick(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onListChanged() {

                                }
                            });
                            songList.setAdapter(songAdapter);

                            recentAdapter = new SearchSongAdapter(getActivity(), recentSongs, new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (playbackController.isNetworkAvailable()) {
                                        playbackController.handleItemClick(position, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onListChanged() {

                                }
                            });
                            recentList.setAdapter(recentAdapter);

                            albumAdapter = new AlbumAdapter2(albums);
                            albumList.setAdapter(albumAdapter);
                            // homeLayout is made visible only here, so on any failure the sections
                            // stay hidden.
                            homeLayout.setVisibility(View.VISIBLE);
                            errorText = getString(R.string.err_no_artist_found);
                        } else {
                            errorText = getString(R.string.err_server);
                        }
                        // Reached on both success and failure while attached, so the spinner
                        // always stops once a result arrives.
                        progressBar.setVisibility(View.GONE);
                    }
                    playbackController.showAd(adLayout);
                    playbackController.showAd(adLayout2);
                }

                @Override
                public void onFinish() {
                    // Hides both the retry frame and the content and shows the spinner, so the
                    // screen reads as loading until onResult runs.
                    emptyFrame.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, playbackController.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            getString(R.string.err_internet_not_conn);
            // Offline path: the retry frame is shown, and no request is made until its button is
            // pressed.
            emptyFrame.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateSectionVisibility() {
        // The recent row needs at least three songs: two keeps it hidden, three shows it. The
        // other sections are hidden only when empty.
        if (recentSongs.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }

        if (trendingSongs.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }

        if (artists.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }

        if (albums.size() == 0) {
            albumLayout.setVisibility(View.GONE);
        } else {
            albumLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first removes any items already in the menu, so only the search menu from this
        // fragment remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The two flags are combined with a bitwise OR, so the item shows in the bar when there is
        // room and its action view can collapse.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The cast requires the menu item's action view to be an androidx SearchView.
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
