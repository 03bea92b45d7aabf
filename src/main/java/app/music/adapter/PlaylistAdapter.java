package app.music.adapter;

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

import app.adapters.ListRows;
import app.items.GenreItem;

/**
 * A paged grid of the server's playlists, filterable by title. While more pages may come (and no
 * filter is on), a progress row follows the last playlist; hideProgressItem removes it. Positions
 * and getItem refer to the rows shown.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final ArrayList<GenreItem> playlists;
    private ArrayList<GenreItem> shown;
    private boolean progress = true;
    private Filter filter;

    public PlaylistAdapter(Context context, ArrayList<GenreItem> playlists) {
        this.playlists = playlists;
        this.shown = playlists;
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

    public GenreItem getItem(int position) {
        return shown.get(position);
    }

    public boolean isProgressItem(int position) {
        return position >= shown.size();
    }

    public void hideProgressItem() {
        if (progress) {
            progress = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return shown.size() + (progress && shown == playlists && !shown.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isProgressItem(position) ? ListRows.TYPE_LOADING : ListRows.TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ListRows.TYPE_LOADING) {
            return ListRows.loadingHolder(parent);
        }
        return new GridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ListRows.TYPE_LOADING) {
            ListRows.bindLoading(holder, isProgressItem(position));
            return;
        }
        GenreItem playlist = shown.get(position);
        GridHolder cell = (GridHolder) holder;
        cell.name.setText(playlist.getTitle());
        ListRows.loadImage(cell.image, playlist.getThumb(), playlist.getImage());
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListRows.NameFilter<GenreItem>(playlists) {
                @Override
                protected String nameOf(GenreItem playlist) {
                    return playlist.getTitle();
                }

                @Override
                protected void show(ArrayList<GenreItem> items) {
                    shown = items;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
