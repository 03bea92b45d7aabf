package com.dorvaza.utils;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import app.items.Artist;
import app.items.Song;

/**
 * The app's shared state: the play queue, the search text, the login state and the server config.
 */
public class AppState {

    /** The API server; set from the "app.baseUrl" setting (a system property). */
    public static String baseUrl = System.getProperty("app.baseUrl", "");

    // play queue
    public static ArrayList<Song> playList = new ArrayList<>();
    public static int playPosition = 0;
    public static String playListType = "";
    public static boolean isNewList = false;
    public static boolean isPlayStarted = false;
    public static boolean isOnline = true;

    public static String searchQuery = "";

    // login
    public static boolean isLoginEnabled = false;
    public static boolean isLoggedIn = false;

    // push notification targets
    public static boolean isPushNotification = false;
    public static boolean isNotification = false;
    public static String pushCategoryId = "0", pushArtistId = "0", pushAlbumId = "0";
    public static String pushCategoryName = "", pushArtistName = "", pushAlbumName = "";

    // ads
    public static boolean showAds = false;
    public static String adUnitId = "";
    public static UnifiedNativeAd nativeAd;
    public static boolean isNativeAdLoaded = false;

    public static boolean isAppOpen = false;
    public static String recentLimit = "50";
    public static ArrayList<Artist> artistList = new ArrayList<>();
}
