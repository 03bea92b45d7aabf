package app.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import app.items.ArtistItem;

/**
 * A paged grid of categories, filterable by name. While more pages may come (and no filter is
 * on), a loading footer follows the last category; hideFooter removes it.
 */
public class CategoryAdapter extends GridFooterAdapter<ArtistItem> implements Filterable {

    public CategoryAdapter(Context context, ArrayList<ArtistItem> categories) {
        super(categories, true);
    }

    public boolean isFooter(int position) {
        return footerAt(position);
    }

    public void hideFooter() {
        dropFooter();
    }

    @Override
    public Filter getFilter() {
        return nameFilter();
    }

    @Override
    protected String nameOf(ArtistItem category) {
        return category.getName();
    }

    @Override
    protected String thumbOf(ArtistItem category) {
        return category.getThumb();
    }

    @Override
    protected String imageOf(ArtistItem category) {
        return category.getImage();
    }
}
