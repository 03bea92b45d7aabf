package app.adapters;

import android.content.Context;

import java.util.ArrayList;

import app.callbacks.ItemClickListener;
import app.items.Song;

/**
 * The downloaded-songs list: the same rows, taps, playing mark and filter as RecentSongAdapter.
 */
public class SongAdapter extends RecentSongAdapter {

    public SongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String type) {
        super(context, songs, listener, type);
    }
}
