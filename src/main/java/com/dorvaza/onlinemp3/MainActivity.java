/*
 * Main screen: a navigation drawer that swaps content fragments, ad setup, and an access check on
 * start. onCreate inflates the content layout and reads the drawer's menu items. It then either
 * runs the remote access check or goes straight to offline loading, and shows the dashboard.
 * Drawer selections go through showFragment, which keeps at most one fragment stacked above the
 * dashboard. onBackPressed unwinds in this order: open drawer, showing dialog, expanded player
 * panel, stacked fragment, then the exit prompt. Login state and the preloaded native ad are
 * shared through static AppState fields.
 */
package com.dorvaza.onlinemp3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.AdHelperListener;
import app.callbacks.ResultCallback;
import app.fragments.AlbumListFragment;
import app.fragments.ArtistListFragment;
import app.fragments.DownloadsFragment;
import app.fragments.FavouriteFragment;
import app.fragments.PlayerHolder;
import app.fragments.PlaylistFragment;
import app.fragments.ServerPlaylistFragment;
import app.fragments.SongByCategoryFragment;
import app.remote.tasks.AccessCheckTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.navigation.NavigationView;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.dorvaza.utils.AdHelper;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Assigned in onCreate before showHomeFragment runs, since every showFragment call in this
     * class passes it.
     */
    FragmentManager fragmentManager;
    ListActionHelper session;
    /**
     * Drawer menu items looked up once in onCreate and toggled by updateMenuItems; they stay null
     * until then.
     */
    MenuItem loginItem, profileItem, suggestItem;
    AdHelper adHelper;

    /**
     * Syncs the login-related drawer entries with AppState. If login is enabled, the profile entry
     * shows only when logged in, and the login entry switches between logout and login title and
     * icon. If login is disabled, suggestion, login and profile are all hidden.
     */
    private void updateMenuItems() {
        // Null until onCreate has found the menu items, so an earlier call does nothing.
        if (loginItem != null) {
            if (AppState.isLoginEnabled) {
                if (AppState.isLoggedIn) {
                    profileItem.setVisible(true);
                    loginItem.setTitle(getResources().getString(R.string.logout));
                    loginItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                } else {
                    profileItem.setVisible(false);
                    loginItem.setTitle(getResources().getString(R.string.login));
                    loginItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            } else {
                suggestItem.setVisible(false);
                loginItem.setVisible(false);
                profileItem.setVisible(false);
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The custom dialog theme is applied only on API 21 and above; older devices get the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(MainActivity.this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        builder.setTitle(getString(R.string.exit)).
                setMessage(getString(R.string.sure_exit)).
                setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The dashboard tag makes showFragment replace the content instead of stacking it, so the home
     * screen is the base of the fragment stack.
     */
    private void showHomeFragment() {
        showFragment(new PlayerHolder(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Runs AccessCheckTask and reacts to its callback. Ad setup and online loading happen only
     * after access is granted. On a refusal the ad helper is never initialised and only the error
     * dialog is shown.
     */
    public void checkAccess() {
        new AccessCheckTask(this, new ResultCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String type, String status, String msg) {
                // a status of "-1" means the access was refused
                if (status.equals("-1")) {
                    session.showErrorDialog(getString(R.string.error_unauth_access), msg);
                } else {
                    adHelper.init();
                    // preload a native ad for later use
                    AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, AppState.adUnitId);
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            AppState.nativeAd = ad;
                            AppState.isNativeAdLoaded = true;
                        }
                    });
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            AppState.isNativeAdLoaded = false;
                        }
                    });
                    // Requests exactly one native ad; on success it is kept in AppState for other
                    // screens, and on failure the loaded flag is cleared.
                    builder.build().loadAds(new AdRequest.Builder().build(), 1);

                    // Online content is loaded only for type "1"; any other granted type skips
                    // startupHelper.loadOnline.
                    if (type.equals("1")) {
                        startupHelper.loadOnline();
                    }
                }
            }
        }).execute();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_home:
                showFragment(new PlayerHolder(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_music_library:
                startActivity(new Intent(this, OfflineMusicActivity.class));
                break;
            case R.id.nav_downloads:
                // Without storage permission, the downloads screen is not shown here. It opens
                // later from onRequestPermissionsResult if the user grants the request.
                if (checkStoragePermission()) {
                    showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_favourite:
                showFragment(new FavouriteFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                showFragment(new PlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_login:
                session.clickLogin();
                break;
            case R.id.nav_profile:
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                break;
            case R.id.nav_albums:
                showFragment(new AlbumListFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_playlist:
                showFragment(new ServerPlaylistFragment(), getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_allsongs:
                showFragment(new SongByCategoryFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_artist:
                showFragment(new ArtistListFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_suggest:
                startActivity(new Intent(MainActivity.this, SuggestionActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            default:
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Each back press undoes one layer, first match wins: drawer, then dialog, then expanded
        // player panel, then fragment stack, then the exit prompt.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // Reads the tag of the fragment at the index equal to the back-stack count.
                // showFragment keeps the dashboard at index 0, so with one stacked entry this is
                // index 1.
                String title = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                // Tags that belong to the home section move the drawer highlight back to the home
                // entry.
                if (title.equals(getString(R.string.dashboard)) ||
                        title.equals(getString(R.string.home)) ||
                        title.equals(getString(R.string.categories)) ||
                        title.equals(getString(R.string.latest))) {
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(title);
                super.onBackPressed();
            } else {
                // Empty back stack means the dashboard is showing, so back asks to exit and also
                // shows a StartApp ad.
                showExitDialog();
                StartAppAd.showAd(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, getString(R.string.startapp_app_id), true);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // The activity's own content is inflated into the content_frame container, which must
        // exist before fragments are added to R.id.fragment.
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);

        Menu menu = navigationView.getMenu();
        loginItem = menu.findItem(R.id.nav_login);
        profileItem = menu.findItem(R.id.nav_profile);
        suggestItem = menu.findItem(R.id.nav_suggest);
        updateMenuItems();

        // Global flag cleared again in onDestroy.
        AppState.isAppOpen = true;
        session = new ListActionHelper(this);
        session.setupWindow(getWindow());

        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        adHelper = new AdHelper(this, new AdHelperListener() {
            @Override
            public void onComplete() {

            }
        });
        // With a network, ad init is deferred to checkAccess's success branch. Offline, ads are
        // initialised at once and content comes from local sources.
        if (session.isNetworkAvailable()) {
            checkAccess();
        } else {
            adHelper.init();
            startupHelper.loadOffline();
            loadOfflineContent();
            finishOfflineSetup();
        }

        // Runs in both branches, so the dashboard appears even while the async access check is
        // still pending.
        showHomeFragment();
    }

    @Override
    protected void onDestroy() {
        AppState.isAppOpen = false;
        // A stop is sent to PlayerService only when a player exists and its getPlayWhenReady() is
        // false.
        if (PlayerService.exoPlayer != null && !PlayerService.exoPlayer.getPlayWhenReady()) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the order
                // requested by checkStoragePermission. For example, grantResults {GRANTED, DENIED}
                // still opens downloads.
                boolean permissionAccepted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionAccepted) {
                    showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }
                if (!permissionAccepted) {
                    Toast.makeText(this,
                            getResources().getString(R.string.err_cannot_use_features),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Login state may have changed in another activity, such as ProfileActivity, so the drawer
        // entries are refreshed on each return.
        updateMenuItems();
        super.onResume();
    }

    /**
     * Clears the back stack, then either replaces the content (dashboard tag) or hides the current
     * fragment and adds the new one on top as the single back-stack entry. It also sets the
     * toolbar title to the tag and collapses an expanded player panel.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fm) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            // A pop with a null name and POP_BACK_STACK_INCLUSIVE removes all entries, so after
            // the first pass the count is 0 and the loop stops.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!tag.equals(getString(R.string.dashboard))) {
            // The stack is empty here, so index 0 is the base fragment, normally the dashboard,
            // which is hidden rather than removed to keep its state.
            Fragment currentFragment = fm.getFragments().get(fm.getBackStackEntryCount());
            fragmentTransaction.hide(currentFragment);
            fragmentTransaction.add(R.id.fragment, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            // The dashboard replaces whatever is in the container and is not added to the back
            // stack, making it the screen from which back triggers the exit prompt.
            fragmentTransaction.replace(R.id.fragment, fragment, tag);
        }
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(tag);

        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

}
