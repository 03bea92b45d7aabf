/*
 * Lists the device's songs for one artist id by querying the media store, sorted by title, and
 * turns each row into a Song whose path is the file. online is switched off and method stays null,
 * so there is no paging and no retry button.
 */
package com.dorvaza.onlinemp3;

import android.database.Cursor;
import android.provider.MediaStore;

import app.items.Song;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.Locale;

/**
 * The songs on the device of one media-store artist (extras "type", "id", "name"); a tap plays
 * the file with the online flag off.
 */
public class SongByOfflineActivity extends SongByCatActivity {

    @Override
    protected void readExtras() {
        if (getIntent().getStringExtra("id") != null) id = getIntent().getStringExtra("id");
        if (getIntent().getStringExtra("name") != null) name = getIntent().getStringExtra("name");
        // The "offline" prefix keeps this queue tag apart from the server lists' tags, even with
        // equal ids.
        listTag = "offline" + id;
        online = false;
    }

    @Override
    protected void loadSongs() {
        songs.clear();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        // Rows are filtered by ARTIST_ID equal to the id extra.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{id},
                MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty and leads to the no-songs state.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long millis = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                // Example: 185000 ms gives 185000 / 60000 = 3 minutes and 185 % 60 = 5 seconds, so
                // "03:05"; minutes are not capped at 59, so 3725000 ms gives "62:05".
                String duration = String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
                Song song = new Song(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                        "", "", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        path, "null", "null",
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        duration, "", "0", "0", "0", "0");
                song.setPath(path);
                songs.add(song);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        // Set on every load but shown only when the list stays empty.
        errorMessage = getString(R.string.err_no_songs_found);
        showEmptyState();
    }
}
