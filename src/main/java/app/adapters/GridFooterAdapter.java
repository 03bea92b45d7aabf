/*
 * Backs paged grids of name-and-image cells with an optional loading row after the last cell.
 * Subclasses supply an item's name, thumbnail and image and expose footerAt, dropFooter and
 * nameFilter under their own names. Row count, view type and binding all rest on footerAt, so the
 * footer can only be the position one past the shown items.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

/**
 * A paged grid of named items with a loading footer after the last one while more pages may come
 * (and no filter is on). Positions and getItem refer to the rows shown.
 */
public abstract class GridFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<T> items;
    private ArrayList<T> shown;
    /**
     * Whether more pages may come. Once dropFooter clears it, nothing here sets it back.
     */
    private boolean footer;
    private Filter filter;

    protected GridFooterAdapter(ArrayList<T> items, boolean footer) {
        this.items = items;
        this.shown = items;
        this.footer = footer;
    }

    protected abstract String nameOf(T item);

    protected abstract String thumbOf(T item);

    protected abstract String imageOf(T item);

    static class GridHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        GridHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_grid);
            name = view.findViewById(R.id.tv_grid_name);
        }
    }

    public T getItem(int position) {
        return shown.get(position);
    }

    protected boolean footerAt(int position) {
        // A position at or beyond the shown size can only be the extra row that getItemCount adds.
        return position >= shown.size();
    }

    protected void dropFooter() {
        // The guard skips a redraw when the footer is already gone.
        if (footer) {
            footer = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Adds the footer only while the flag is on, shown is the very list passed in (no narrowed
        // filter result) and there is at least one item. For example, 20 items give 21 rows, with
        // the footer at position 20. An empty list gives 0 rows, so no lone spinner appears.
        return shown.size() + (footer && shown == items && !shown.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return footerAt(position) ? ListRows.TYPE_LOADING : ListRows.TYPE_ITEM;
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
            // footerAt is always true on this branch, so the progress bar shows and never an ad.
            ListRows.bindLoading(holder, footerAt(position));
            return;
        }
        T item = shown.get(position);
        GridHolder cell = (GridHolder) holder;
        cell.name.setText(nameOf(item));
        ListRows.loadImage(cell.image, thumbOf(item), imageOf(item));
    }

    /** A filter by name over all the items; a subclass that is Filterable returns it. */
    protected Filter nameFilter() {
        if (filter == null) {
            // Searches items, not shown, so each query starts from every item. An empty query
            // hands items itself back, which brings the footer back too.
            filter = new ListRows.NameFilter<T>(items) {
                @Override
                protected String nameOf(T item) {
                    return GridFooterAdapter.this.nameOf(item);
                }

                @Override
                protected void show(ArrayList<T> found) {
                    shown = found;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
