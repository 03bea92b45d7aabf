package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

import app.items.Artist;

/**
 * A horizontal row of artist cards (Home, Search); the caller handles taps by position.
 */
public class ArtistAdapter2 extends RecyclerView.Adapter<ArtistAdapter2.CardHolder> {

    private final ArrayList<Artist> artists;

    public ArtistAdapter2(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_card);
            name = view.findViewById(R.id.tv_card_title);
            view.findViewById(R.id.tv_card_sub).setVisibility(View.GONE);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.name.setText(artist.getName());
        ListRows.loadImage(holder.image, artist.getThumb(), artist.getImage());
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
