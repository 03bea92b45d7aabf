/*
 * Lets the user turn auto-login on or off and stores the choice through LoginPrefs; the switch is
 * greyed out when no email is remembered.
 */
package com.dorvaza.onlinemp3;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.LoginPrefs;

/**
 * The settings the app reads: auto-login on the next launches (read by the splash).
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.drawer_settings));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Final so the anonymous listener below can write through the same preferences object.
        final LoginPrefs loginPrefs = new LoginPrefs(this);
        Switch autoLogin = findViewById(R.id.switch_auto_login);
        // The stored state is applied before the listener is attached, so loading it does not
        // write it back.
        autoLogin.setChecked(loginPrefs.isAutoLogin());
        // Only a remembered login can be logged in automatically.
        autoLogin.setEnabled(!loginPrefs.getEmail().isEmpty());
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved at once; there is no separate save step.
                loginPrefs.setAutoLogin(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
