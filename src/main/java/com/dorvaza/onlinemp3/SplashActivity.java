/*
 * Startup screen that loads app configuration and then sends the user to the login screen, the
 * main screen or a song list picked by a push notification. On the first open it fetches
 * configuration from the server and, if that succeeds, chooses between login and main. On later
 * opens it restores saved configuration, reads the push flags from the launching intent and, when
 * auto-login is on, logs in with stored credentials before routing. Routing state is shared
 * through static AppState fields that other screens also read.
 */
package com.dorvaza.onlinemp3;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.remote.tasks.AppConfigAsync;
import app.remote.tasks.LoginAsync;
import app.callbacks.ResultCallback;
import app.callbacks.StringsCallback;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RecentSongStore;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.LoginPrefs;

public class SplashActivity extends AppCompatActivity {

    /**
     * Supplies the stored email and password plus the first-open and auto-login flags that decide
     * which startup path runs.
     */
    LoginPrefs loginSession;
    ListActionHelper netUtils;
    RecentSongStore dataLoader;

    /**
     * Sends a "user_login" request built from the stored email and password; every server reply
     * ends in openPushOrMain, so a failed login never blocks startup.
     */
    private void loginUser() {
        if (netUtils.isNetworkAvailable()) {
            LoginAsync loginAsync = new LoginAsync(new StringsCallback() {
                @Override
                public void onResult(String result, String msg, String user_name, String user_image, String user_pass) {
                    String s = result;
                    // AppState.isLoggedIn is set only when both result and msg are "1"; for
                    // example result "1" with msg "0" still opens the next screen, but logged out.
                    if (s.equals("1")) {
                        String verifyStatus = msg;
                        if (verifyStatus.equals("1")) {
                            AppState.isLoggedIn = true;
                            openPushOrMain();
                        } else {
                            openPushOrMain();
                        }
                    } else {
                        openPushOrMain();
                    }
                }

                @Override
                public void onFinish() {

                }
            }, netUtils.buildRequest("user_login",
                    0,
                    "", "", "", "", "", "",
                    "", "", "",
                    loginSession.getEmail(),
                    loginSession.getPassword(), "", "", "", "", null));
            loginAsync.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the login screen only when login is enabled and this is the first open; otherwise it
     * goes straight to the main screen.
     */
    private void openLoginOrMain() {
        Intent i;
        if (AppState.isLoginEnabled && loginSession.isFirstOpen()) {
            i = new Intent(SplashActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("from", "");
        } else {
            i = new Intent(SplashActivity.this, MainActivity.class);
        }
        // Clearing the flag before leaving means the next launch takes the restore path in
        // onCreate instead of fetching configuration again.
        loginSession.setFirstOpen(false);
        startActivity(i);
        finish();
    }
    /**
     * Checks push targets in a fixed order (category, then artist, then album), where an id of "0"
     * means no target; with category "0" and artist "12", the artist list opens.
     */
    private void openPushOrMain() {
        Intent i;
        if (AppState.isPushNotification && !AppState.pushCategoryId.equals("0")) {
            i = new Intent(SplashActivity.this, SongByCatActivity.class);
            i.putExtra("isPush", true);
            i.putExtra("type", getString(R.string.categories));
            i.putExtra("id", AppState.pushCategoryId);
            i.putExtra("name", AppState.pushCategoryName);
        } else if (AppState.isPushNotification && !AppState.pushArtistId.equals("0")) {
            i = new Intent(SplashActivity.this, SongByCatActivity.class);
            i.putExtra("isPush", true);
            i.putExtra("type", getString(R.string.artist));
            i.putExtra("id", AppState.pushArtistId);
            i.putExtra("name", AppState.pushArtistName);
        } else if (AppState.isPushNotification && !AppState.pushAlbumId.equals("0")) {
            i = new Intent(SplashActivity.this, SongByCatActivity.class);
            i.putExtra("isPush", true);
            i.putExtra("type", getString(R.string.albums));
            i.putExtra("id", AppState.pushAlbumId);
            i.putExtra("name", AppState.pushAlbumName);
        } else {
            i = new Intent(SplashActivity.this, MainActivity.class);
        }
        // CLEAR_TOP is applied to whichever screen was chosen, including the main screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishing keeps the splash screen out of the back stack.
        finish();
    }

    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();

        netUtils = new ListActionHelper(SplashActivity.this);
        loginSession = new LoginPrefs(SplashActivity.this);
        dataLoader = new RecentSongStore(SplashActivity.this);

        // Only the first open waits on the server; later opens reuse the configuration saved
        // earlier.
        if (loginSession.isFirstOpen()) {
            fetchServerConfig();
        } else {
            AppConfigAsync.restore(this);
            // getExtras() returns null when the app is launched without extras, so the catch turns
            // that case into false.
            try {
                AppState.isPushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
            } catch (Exception e) {
                AppState.isPushNotification = false;
            }
            try {
                AppState.isNotification = getIntent().getExtras().getBoolean("isnoti", false);
            } catch (Exception e) {
                AppState.isNotification = false;
            }
            // Without auto-login a fixed 2000 ms delay keeps the splash visible; with auto-login,
            // the login reply decides when to move on.
            if (!loginSession.isAutoLogin()) {
                new Handler().postDelayed(new Runnable()  {
                    @Override
                    public void run() {
                        openPushOrMain();
                    }
                }, 2000);
            } else if (netUtils.isNetworkAvailable()) {
                loginUser();
            } else {
                openPushOrMain();
            }
        }
    }

    /**
     * A reply with success "1" and any status other than "-1" refreshes the recent-song store and
     * routes onward. Status "-1" shows the unauthorized dialog with the server's message, and any
     * other success value shows a server-error dialog.
     */
    public void fetchServerConfig() {
        if (netUtils.isNetworkAvailable()) {
            AppConfigAsync provisionAsync = new AppConfigAsync(SplashActivity.this, new ResultCallback() {


                @Override
                public void onResult(String success, String status, String unauth_msg) {
                    String s = success;
                    if (s.equals("1")) {

                        if (!status.equals("-1")) {
                            dataLoader.refresh();
                            openLoginOrMain();
                        } else {
                            showErrorDialog(getString(R.string.error_unauth_access), unauth_msg);
                        }

                    } else {
                        showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }

                @Override
                public void onFinish() {

                }

            });
            provisionAsync.execute();
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn),
                    getString(R.string.error_connect_net_tryagain));
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must pick a button. The title text decides the
     * buttons: internet and server errors get a try-again button that calls fetchServerConfig
     * again, and unauthorized access gets only exit.
     */
    private void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        if (title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.server_error))) {
            builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchServerConfig();
                }
            });

        }
        // Exit finishes this screen on every error dialog, whatever its title.
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
