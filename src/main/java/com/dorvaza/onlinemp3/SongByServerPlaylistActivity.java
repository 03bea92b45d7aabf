package com.dorvaza.onlinemp3;

import app.items.GenreItem;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

/**
 * The songs of a server playlist (extra "item", a GenreItem), loaded page by page through
 * "playlist_songs"; a tap plays them.
 */
public class SongByServerPlaylistActivity extends SongByCatActivity {

    @Override
    protected void readExtras() {
        GenreItem item = (GenreItem) getIntent().getSerializableExtra("item");
        if (item != null) {
            id = item.getId();
            name = item.getTitle();
        }
        method = "playlist_songs";
        listTag = getString(R.string.playlist) + id;
    }
}
