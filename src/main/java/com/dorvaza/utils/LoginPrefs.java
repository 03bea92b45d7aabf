/*
 * Keeps the login details and two flags in the private "login_prefs" SharedPreferences file, so
 * they survive restarts. saveLogin writes the id, email and password and turns auto-login on in
 * one edit; logout removes the three and turns auto-login off. The first-open flag changes only
 * through setFirstOpen. The getters return "" for a value that was never saved or has been
 * removed.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remembered login (for auto-login) and the first-open flag, kept in SharedPreferences.
 */
public class LoginPrefs {

    private static final String KEY_FIRST_OPEN = "first_open";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";

    private SharedPreferences prefs;

    public LoginPrefs(Context context) {
        prefs = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFirstOpen() {
        // The default is true, so a fresh install counts as a first open until setFirstOpen(false)
        // is called.
        return prefs.getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        prefs.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    /** Remembers a successful login; the next launches log in with it automatically. */
    public void saveLogin(String userId, String email, String password) {
        prefs.edit().putString(KEY_USER_ID, userId)
                .putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password)
                .putBoolean(KEY_AUTO_LOGIN, true).apply();
    }

    /** Forgets the remembered login (the first-open flag stays). */
    public void logout() {
        prefs.edit().remove(KEY_USER_ID).remove(KEY_EMAIL)
                .remove(KEY_PASSWORD).putBoolean(KEY_AUTO_LOGIN, false).apply();
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }
}
