package app.adapters;

import java.util.ArrayList;

import app.items.Album;

/**
 * A horizontal row of album cards (Home, Search); the caller handles taps by position.
 */
public class AlbumAdapter2 extends CardAdapter<Album> {

    public AlbumAdapter2(ArrayList<Album> albums) {
        super(albums);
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
