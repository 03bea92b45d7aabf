/*
 * Shows artists as grid cells, each with a name and an image, and narrows them by name through a
 * ListRows.NameFilter. It keeps two lists: artists, the list the caller passed in, and shown, the
 * rows actually drawn. They are the same object until a filter publishes a result. Every position,
 * count and bind reads shown, so a position given to getItem matches the visible row, not the full
 * list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

import app.items.Artist;

/**
 * A grid of artists (from the server or the device), filterable by name. Positions and getItem
 * refer to the rows shown.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Not copied, so changes the caller makes to this list are what later filtering searches.
     */
    private final ArrayList<Artist> artists;
    private ArrayList<Artist> shown;
    private Filter filter;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.artists = artists;
        // Starts as the same object, so with no filter on, every artist is shown.
        this.shown = artists;
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        GridHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_grid);
            name = view.findViewById(R.id.tv_grid_name);
        }
    }

    public Artist getItem(int position) {
        return shown.get(position);
    }

    /** Every cell is one artist: none spans the row. */
    public boolean isFullWidth(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Artist artist = shown.get(position);
        GridHolder cell = (GridHolder) holder;
        cell.name.setText(artist.getName());
        // The thumbnail is tried first, then the full image, then the app icon when neither url is
        // usable.
        ListRows.loadImage(cell.image, artist.getThumb(), artist.getImage());
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every call returns the same filter. Its show callback swaps
        // shown and redraws the whole grid.
        if (filter == null) {
            filter = new ListRows.NameFilter<Artist>(artists) {
                @Override
                protected String nameOf(Artist artist) {
                    return artist.getName();
                }

                @Override
                protected void show(ArrayList<Artist> items) {
                    shown = items;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
