package app.adapters;

import android.content.Context;

import java.util.ArrayList;

import app.items.Album;

/**
 * A paged grid of albums. With showFooter, a loading row after the last album takes a full row.
 * onEndReached drops that loading row; the albums stay.
 */
public class AlbumAdapter extends GridFooterAdapter<Album> {

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean showFooter) {
        super(albums, showFooter);
    }

    /** True for the row that spans the whole grid width: the loading row. */
    public boolean isFullWidth(int position) {
        return footerAt(position);
    }

    /** The last page has arrived: the loading row goes. */
    public void onEndReached() {
        dropFooter();
    }

    @Override
    protected String nameOf(Album album) {
        return album.getName();
    }

    @Override
    protected String thumbOf(Album album) {
        return album.getThumb();
    }

    @Override
    protected String imageOf(Album album) {
        return album.getImage();
    }
}
