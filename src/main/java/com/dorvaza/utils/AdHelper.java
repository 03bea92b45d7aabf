package com.dorvaza.utils;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

import app.callbacks.AdHelperListener;

/**
 * Sets up the ads SDK (when the server config turns ads on) and then tells its listener.
 */
public class AdHelper {

    private final Activity activity;
    private final AdHelperListener listener;

    public AdHelper(Activity activity, AdHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void init() {
        if (AppState.showAds) {
            MobileAds.initialize(activity);
        }
        listener.onComplete();
    }
}
