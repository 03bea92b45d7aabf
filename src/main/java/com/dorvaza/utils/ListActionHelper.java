/*
 * Collects helpers an activity calls for its own screen: it checks the active network, builds the
 * form body for an API call, passes list clicks to an ItemClickListener2, shows an OK-only dialog
 * and a banner ad, tints the status bar and toggles login. Every method works on the activity
 * given at construction, and only handleItemClick needs the listener. Ad and login behaviour read
 * the shared flags in AppState, and clickLogin also changes AppState.isLoggedIn.
 */
package com.dorvaza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.ItemClickListener2;

import com.dorvaza.onlinemp3.LoginActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Screen helpers shared by the activities and fragments: network check, API request builder,
 * item click forwarding, error dialog, banner ad, window setup and the login/logout item.
 */
public class ListActionHelper {

    private Activity activity;
    private ItemClickListener2 listener;

    public ListActionHelper(Activity activity) {
        this.activity = activity;
    }

    public ListActionHelper(Activity activity, ItemClickListener2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, the same as having no active
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The API request: fields "method", "page" and "p2".."p16" (the 15 strings, null sent as "").
     */
    public RequestBody buildRequest(String method, int page, String s2, String s3, String s4,
                                    String s5, String s6, String s7, String s8, String s9,
                                    String s10, String s11, String s12, String s13, String s14,
                                    String s15, String s16, Object last) {
        // The array order fixes the field names, so s2 is sent as p2 and s16 as p16.
        String[] params = {s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16};
        FormBody.Builder builder = new FormBody.Builder()
                .add("method", method)
                .add("page", String.valueOf(page));
        // For example, i = 0 gives "p2" with s2 and i = 14 gives "p16" with s16; a null becomes an
        // empty value, so each body carries all 17 fields (method, page and p2 to p16).
        for (int i = 0; i < params.length; i++) {
            builder.add("p" + (i + 2), params[i] == null ? "" : params[i]);
        }
        return builder.build();
    }

    public void handleItemClick(int position, String type) {
        // With the one-argument constructor the listener stays null, so a click does nothing.
        if (listener != null) {
            listener.onItemClick(position, type);
        }
    }

    public void showErrorDialog(String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Puts a banner ad into the layout when ads are on. */
    public void showAd(LinearLayout layout) {
        if (AppState.showAds && layout != null) {
            // Each call creates and loads a new AdView.
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppState.adUnitId);
            adView.loadAd(new AdRequest.Builder().build());
            // Any earlier views are cleared first, so repeated calls leave exactly one banner in
            // the layout.
            layout.removeAllViews();
            layout.addView(adView);
        }
    }

    /** Colours the status bar with the theme's colorPrimaryDark. */
    public void setupWindow(Window window) {
        TypedValue value = new TypedValue();
        // When the theme lacks the attribute the window is left as it is; otherwise translucency
        // is cleared and system-bar drawing enabled, which setStatusBarColor needs to take effect.
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(value.data);
        }
    }

    /** The drawer's login item: logs out when logged in, else opens the login screen. */
    public void clickLogin() {
        if (AppState.isLoggedIn) {
            // The stored login is cleared before the screen restarts, so auto-login cannot put it
            // back.
            new LoginPrefs(activity).logout();
            AppState.isLoggedIn = false;
            Toast.makeText(activity, activity.getString(R.string.logout), Toast.LENGTH_SHORT).show();
            // The screen opens anew in the logged-out state.
            activity.startActivity(new Intent(activity, activity.getClass()));
            // Finishing stops the logged-in instance from staying on the back stack behind its
            // replacement.
            activity.finish();
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("from", "app");
            activity.startActivity(intent);
        }
    }
}
