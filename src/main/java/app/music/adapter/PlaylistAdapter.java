package app.music.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import app.adapters.GridFooterAdapter;
import app.items.GenreItem;

/**
 * A paged grid of the server's playlists, filterable by title. While more pages may come (and no
 * filter is on), a progress row follows the last playlist; hideProgressItem removes it.
 */
public class PlaylistAdapter extends GridFooterAdapter<GenreItem> implements Filterable {

    public PlaylistAdapter(Context context, ArrayList<GenreItem> playlists) {
        super(playlists, true);
    }

    public boolean isProgressItem(int position) {
        return footerAt(position);
    }

    public void hideProgressItem() {
        dropFooter();
    }

    @Override
    public Filter getFilter() {
        return nameFilter();
    }

    @Override
    protected String nameOf(GenreItem playlist) {
        return playlist.getTitle();
    }

    @Override
    protected String thumbOf(GenreItem playlist) {
        return playlist.getThumb();
    }

    @Override
    protected String imageOf(GenreItem playlist) {
        return playlist.getImage();
    }
}
