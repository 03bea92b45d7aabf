/*
 * Hosts a bottom navigation bar with four tabs and a centre button, and swaps the matching
 * fragment into the fragment_dash container for each tab. onCreateView fills the bar and shows the
 * home tab. It also stores the bar and this fragment in static fields, so tabs can be switched
 * through PlayerHolder.instance and play. showFragment performs every swap and sets the action bar
 * title.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.OfflineMusicActivity;

public class PlayerHolder extends Fragment {

    /**
     * Taken from getFragmentManager in onCreateView, and showFragment commits all its transactions
     * to it.
     */
    private FragmentManager fragmentManager;

    public PlayerHolder() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);
        fragmentManager = getFragmentManager();
        instance = this;

        bottomNav = root.findViewById(R.id.space);
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // The home tab is shown before the click listener is attached, so startup does not wait
        // for a tab click.
        showFragment(new HomeFragment(), getString(R.string.home));

        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Each tap builds a fresh fragment, so a tab reloads its content when revisited.
                // Index 1 uses the recently played title rather than the tab label.
                switch (itemIndex) {
                    case 0:
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, PlayerHolder.this.getString(R.string.home));
                        break;

                    case 1:
                        RecentSongsFragment recentSongsFragment = new RecentSongsFragment();
                        showFragment(recentSongsFragment, PlayerHolder.this.getString(R.string.recently_played));
                        break;

                    case 2:
                        CategoriesFragment categoriesFragment = new CategoriesFragment();
                        showFragment(categoriesFragment, PlayerHolder.this.getString(R.string.categories));
                        break;

                    case 3:
                        LatestFragment latestFragment = new LatestFragment();
                        showFragment(latestFragment, PlayerHolder.this.getString(R.string.latest));
                        break;
                }
            }

            // Empty, so tapping the tab that is already selected changes nothing.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }

            // The centre button opens OfflineMusicActivity instead of switching tabs.
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                PlayerHolder.this.startActivity(intent);
            }
        });
        return root;
    }

    /**
     * Only a search title keeps the current fragment: that fragment is hidden, the search fragment
     * is added on top and put on the back stack, and so Back returns to it. Any other title
     * replaces the container's content. Example: with no back-stack entries, index 0 picks the
     * first fragment in the manager's list to hide.
     */
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 4097 = TRANSIT_FRAGMENT_OPEN
        transaction.setTransition(4097);
        if (title.equals(getString(R.string.search))) {
            transaction.hide((Fragment) fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Static so that play works through the class once a view has been created.
     */
    static SpaceNavigationView bottomNav;

    public static PlayerHolder instance;

    /** Switches the bottom bar to the tab at index, which shows that tab's fragment. */
    public void play(int index) {
        bottomNav.changeCurrentItem(index);
    }
}
