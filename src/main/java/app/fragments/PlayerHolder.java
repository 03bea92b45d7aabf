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
import com.irfaan008.irbottomnavigation.k;
import com.irfaan008.irbottomnavigation.l;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.OfflineMusicActivity;

/**
 * Holds the bottom navigation with four tabs and swaps the matching fragment into
 * R.id.fragment_dash.
 */
public class PlayerHolder extends Fragment {

    private FragmentManager fragmentManager;

    public PlayerHolder() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        g(true);
        fragmentManager = r();

        // bottomNav is static, so it always points to the view of the most recently created
        // PlayerHolder.
        bottomNav = root.findViewById(R.id.space);
        bottomNav.a(savedInstanceState);
        // The order of these items must match the indexes 0–3 in the click switch below.
        bottomNav.a(new k(a(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.a(new k(a(R.string.recent), R.mipmap.ic_recent));
        bottomNav.a(new k(a(R.string.categories), R.mipmap.ic_categories));
        bottomNav.a(new k(a(R.string.latest), R.mipmap.ic_latest));

        // Home is shown every time this view is created.
        showFragment(new HomeFragment(), a(R.string.home));

        bottomNav.setSpaceOnClickListener(new l() {
            @Override
            public void a(int itemIndex, String itemName) {
                // Each tap creates a new fragment instance, so a tab does not keep its state
                // between switches. Index 1 uses the recently_played title, not the tab's recent
                // label.
                switch (itemIndex) {
                    case 0:
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, PlayerHolder.this.a(R.string.home));
                        break;

                    case 1:
                        RecentSongsFragment recentSongsFragment = new RecentSongsFragment();
                        showFragment(recentSongsFragment, PlayerHolder.this.a(R.string.recently_played));
                        break;

                    case 2:
                        CategoriesFragment categoriesFragment = new CategoriesFragment();
                        showFragment(categoriesFragment, PlayerHolder.this.a(R.string.categories));
                        break;

                    case 3:
                        LatestFragment latestFragment = new LatestFragment();
                        showFragment(latestFragment, PlayerHolder.this.a(R.string.latest));
                        break;
                }
            }

            @Override
            public void b(int itemIndex, String itemName) {

            }

            // The no-argument callback opens OfflineMusicActivity.
            @Override
            public void a() {
                Intent intent = new Intent(e(), OfflineMusicActivity.class);
                PlayerHolder.this.a(intent);
            }
        });
        return root;
    }

    /**
     * title is used both as the fragment tag and as the value passed on to MainActivity. The
     * search title follows a separate transaction path from every other title.
     */
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.a();
        // 4097 = TRANSIT_FRAGMENT_OPEN
        transaction.a(4097);
        if (title.equals(a(R.string.search))) {
            transaction.c((Fragment) fragmentManager.d().get(fragmentManager.b()));
            transaction.a(R.id.fragment_dash, fragment, title);
            transaction.a(title);
        } else {
            transaction.b(R.id.fragment_dash, fragment, title);
        }
        transaction.a();
        ((MainActivity) e()).l().a(title);
    }

    static SpaceNavigationView bottomNav;
}
