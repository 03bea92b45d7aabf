/*
 * Base for the album and artist card rows. A subclass supplies only the name, thumbnail and image
 * of an item. Binding puts the name on the card and loads the thumbnail, falling back to the image
 * and then the app icon. The list is read in place, so counts and positions follow the caller's
 * list.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;
/**
 * A horizontal row of cards (Home, Search); the caller handles taps by position.
 */
public abstract class CardAdapter<T> extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    private final ArrayList<T> items;

    /**
     * Package-private, so only subclasses in this package can build one.
     */
    CardAdapter(ArrayList<T> items) {
        this.items = items;
    }

    protected abstract String nameOf(T item);

    protected abstract String thumbOf(T item);

    protected abstract String imageOf(T item);

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_card);
            name = view.findViewById(R.id.tv_card_title);
            // These cards show a single name, so the subtitle line of the shared card layout is
            // hidden once per holder.
            view.findViewById(R.id.tv_card_sub).setVisibility(View.GONE);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        T item = items.get(position);
        holder.name.setText(nameOf(item));
        ListRows.loadImage(holder.image, thumbOf(item), imageOf(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
