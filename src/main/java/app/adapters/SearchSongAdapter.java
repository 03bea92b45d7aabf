/*
 * Shows songs as horizontal cards with title, artist and image. It reads the caller's list
 * directly with no filter, so a reported position is an index into that same list.
 */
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

import app.callbacks.ItemClickListener;
import app.items.Song;

/**
 * A horizontal row of song cards (Home's trending and recent rows, Search's songs). A tap reports
 * the card's position.
 */
public class SearchSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed in, so the count and each bound card follow the caller's list.
     */
    private final ArrayList<Song> songs;
    private final ItemClickListener listener;

    public SearchSongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * Not static, so its click handler can reach the adapter's listener.
     */
    class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, artist;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_card);
            title = view.findViewById(R.id.tv_card_title);
            // The album and artist cards hide this line; song cards fill it with the artist.
            artist = view.findViewById(R.id.tv_card_sub);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so a row that moved since binding reports where it is now.
                    // NO_POSITION, given for example while the row is being removed, is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Song song = songs.get(position);
        CardHolder card = (CardHolder) holder;
        card.title.setText(song.getTitle());
        card.artist.setText(song.getArtist());
        // The small image is tried first, then the big one, then the app icon.
        ListRows.loadImage(card.image, song.getImageSmall(), song.getImageBig());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
