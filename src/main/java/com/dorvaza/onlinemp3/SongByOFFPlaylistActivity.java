package com.dorvaza.onlinemp3;

import app.items.PlayEvent;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.RecentSongStore;

/**
 * The songs of an own playlist (extra "item", a PlayEvent), read from RecentSongStore; a tap
 * plays them, from the file when the song is on the device.
 */
public class SongByOFFPlaylistActivity extends SongByCatActivity {

    @Override
    protected void readExtras() {
        PlayEvent item = (PlayEvent) getIntent().getSerializableExtra("item");
        if (item != null) {
            id = item.getId();
            name = item.getName();
        }
        listTag = "myplay" + id;
    }

    @Override
    protected void loadSongs() {
        songs.clear();
        songs.addAll(new RecentSongStore(this).getPlaylistSongs(id));
        adapter.notifyDataSetChanged();
        errorMessage = getString(R.string.err_no_songs_found);
        showEmptyState();
    }
}
