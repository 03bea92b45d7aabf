package app.adapters;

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
 * A horizontal row of album cards (Home, Search); the caller handles taps by position.
 */
public class AlbumAdapter2 extends RecyclerView.Adapter<AlbumAdapter2.CardHolder> {

    private final ArrayList<Album> albums;

    public AlbumAdapter2(ArrayList<Album> albums) {
        this.albums = albums;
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
        Album album = albums.get(position);
        holder.name.setText(album.getName());
        ListRows.loadImage(holder.image, album.getThumb(), album.getImage());
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
