package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * What the list adapters share: image loading, the row shown for a null item (the loading footer
 * when it is the last row, an ad slot otherwise) and the filter by name.
 */
public class ListRows {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADING = 1;

    private static Picasso picasso;
    private static Context picassoContext;

    /** One Picasso for the running application (a Picasso owns threads and a cache). */
    public static synchronized Picasso picasso(Context context) {
        Context app = context.getApplicationContext();
        if (picasso == null || picassoContext != app) {
            picasso = new Picasso.Builder(context).build();
            picassoContext = app;
        }
        return picasso;
    }

    /** Shows the image at the first usable of the urls, or the app icon. */
    public static void loadImage(ImageView view, String... urls) {
        for (String url : urls) {
            if (url != null && !url.trim().isEmpty() && !url.equals("null")) {
                picasso(view.getContext()).load(url).placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher).into(view);
                return;
            }
        }
        view.setImageResource(R.mipmap.ic_launcher);
    }

    public static RecyclerView.ViewHolder loadingHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** A null item: the last row is the loading footer, any other one is an ad slot. */
    public static void bindLoading(RecyclerView.ViewHolder holder, boolean footer) {
        holder.itemView.findViewById(R.id.pb_loading).setVisibility(footer ? View.VISIBLE : View.GONE);
        FrameLayout adFrame = holder.itemView.findViewById(R.id.fl_ad);
        adFrame.removeAllViews();
        if (!footer && AppState.showAds) {
            AdView adView = new AdView(adFrame.getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppState.adUnitId);
            adFrame.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Keeps the items of source whose name contains the typed text (any case); an empty text gives
     * back source itself, so pages appended to it later show up.
     */
    public abstract static class NameFilter<T> extends Filter {

        private final ArrayList<T> source;

        public NameFilter(ArrayList<T> source) {
            this.source = source;
        }

        protected abstract String nameOf(T item);

        protected abstract void show(ArrayList<T> items);

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
            ArrayList<T> matches = source;
            if (!query.isEmpty()) {
                matches = new ArrayList<>();
                for (T item : new ArrayList<>(source)) {
                    if (item != null && String.valueOf(nameOf(item)).toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            show((ArrayList<T>) results.values);
        }
    }
}
