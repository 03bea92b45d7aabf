package app.adapters;

import java.util.ArrayList;

import app.items.Artist;

/**
 * A horizontal row of artist cards (Home, Search); the caller handles taps by position.
 */
public class ArtistAdapter2 extends CardAdapter<Artist> {

    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }

    @Override
    protected String thumbOf(Artist artist) {
        return artist.getThumb();
    }

    @Override
    protected String imageOf(Artist artist) {
        return artist.getImage();
    }
}
