package com.dorvaza.onlinemp3;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.ArtistFragment;
import app.fragments.PlaylistFragment;

import com.google.android.material.tabs.TabLayout;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

/**
 * The music on the device: a tab of media-store artists and a tab of own playlists.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);
        setTitle(getString(R.string.drawer_music_library));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final String[] titles = {getString(R.string.artist), getString(R.string.myplaylist)};
        ViewPager viewPager = findViewById(R.id.viewpager_offline);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return ArtistFragment.newInstance(0);
                }
                return PlaylistFragment.newInstance(1);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_offline);
        tabLayout.setupWithViewPager(viewPager);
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
