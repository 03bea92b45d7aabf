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

import app.items.ArtistItem;

/**
 * A paged grid of categories, filterable by name. While more pages may come (and no filter is
 * on), a loading footer follows the last category; hideFooter removes it. Positions and getItem
 * refer to the rows shown.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final ArrayList<ArtistItem> categories;
    private ArrayList<ArtistItem> shown;
    private boolean footer = true;
    private Filter filter;

    public CategoryAdapter(Context context, ArrayList<ArtistItem> categories) {
        this.categories = categories;
        this.shown = categories;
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

    public ArtistItem getItem(int position) {
        return shown.get(position);
    }

    public boolean isFooter(int position) {
        return position >= shown.size();
    }

    public void hideFooter() {
        if (footer) {
            footer = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return shown.size() + (footer && shown == categories && !shown.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? ListRows.TYPE_LOADING : ListRows.TYPE_ITEM;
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
            ListRows.bindLoading(holder, isFooter(position));
            return;
        }
        ArtistItem category = shown.get(position);
        GridHolder cell = (GridHolder) holder;
        cell.name.setText(category.getName());
        ListRows.loadImage(cell.image, category.getThumb(), category.getImage());
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListRows.NameFilter<ArtistItem>(categories) {
                @Override
                protected String nameOf(ArtistItem category) {
                    return category.getName();
                }

                @Override
                protected void show(ArrayList<ArtistItem> items) {
                    shown = items;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
