package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

import app.items.Album;

/**
 * A paged grid of albums. With showFooter, a loading row after the last album takes a full row.
 * onEndReached drops that loading row; the albums stay.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Album> albums;
    private boolean showFooter;

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean showFooter) {
        this.albums = albums;
        this.showFooter = showFooter;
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

    public Album getItem(int position) {
        return albums.get(position);
    }

    /** True for the row that spans the whole grid width: the loading row. */
    public boolean isFullWidth(int position) {
        return position >= albums.size();
    }

    /** The last page has arrived: the loading row goes. */
    public void onEndReached() {
        if (showFooter) {
            showFooter = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return albums.size() + (showFooter && !albums.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFullWidth(position) ? ListRows.TYPE_LOADING : ListRows.TYPE_ITEM;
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
        if (isFullWidth(position)) {
            ListRows.bindLoading(holder, true);
            return;
        }
        Album album = albums.get(position);
        GridHolder cell = (GridHolder) holder;
        cell.name.setText(album.getName());
        ListRows.loadImage(cell.image, album.getThumb(), album.getImage());
    }
}
