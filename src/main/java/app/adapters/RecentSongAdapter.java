/*
 * Shows songs as list rows with title, artist, image and a playing mark, and turns null entries
 * into loading or ad rows through ListRows. songs is the caller's list and shown the rows drawn; a
 * filter result replaces shown. A tap maps the shown row back to its index in songs before
 * reporting it. The current song is read from AppState's play list and position at bind time, so
 * the marks change only when the adapter redraws.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.utils.AppState;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

import app.callbacks.ItemClickListener;
import app.items.Song;

/**
 * A vertical song list (recent, all songs, favourites). Null items are the loading footer (last
 * row) or ad slots. A tap reports the song's position in the list passed in, also while a filter
 * shows only part of it. The row of the song now playing carries a mark. type names the caller's
 * list ("online", "fav", "downloads"); every kind gets the same rows.
 */
public class RecentSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final ArrayList<Song> songs;
    private ArrayList<Song> shown;
    private final ItemClickListener listener;
    private Filter filter;

    public RecentSongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String type) {
        this.songs = songs;
        this.shown = songs;
        this.listener = listener;
    }

    class SongHolder extends RecyclerView.ViewHolder {
        final ImageView image, playing;
        final TextView title, artist;

        SongHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_song);
            playing = view.findViewById(R.id.iv_song_playing);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Null rows are loading or ad rows and report nothing.
                    if (position != RecyclerView.NO_POSITION && shown.get(position) != null) {
                        // indexOf turns a position in shown into one in songs; with no filter on,
                        // both are the same. A song listed twice reports its first position.
                        listener.onItemClick(songs.indexOf(shown.get(position)));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the item itself, so a null anywhere in the list gets the shared
        // loading layout.
        return shown.get(position) == null ? ListRows.TYPE_LOADING : ListRows.TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ListRows.TYPE_LOADING) {
            return ListRows.loadingHolder(parent);
        }
        return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Song song = shown.get(position);
        if (song == null) {
            // Only a null in the last shown position is the footer with a spinner. A null earlier,
            // say at position 5 of 30, becomes an ad slot.
            ListRows.bindLoading(holder, position == shown.size() - 1);
            return;
        }
        SongHolder row = (SongHolder) holder;
        row.title.setText(song.getTitle());
        row.artist.setText(song.getArtist());
        ListRows.loadImage(row.image, song.getImageSmall(), song.getImageBig());
        boolean playing = isPlaying(song);
        // Both the mark and the bold title are set on every bind, since a recycled row could still
        // carry them from the song that was playing before.
        row.playing.setVisibility(playing ? View.VISIBLE : View.GONE);
        row.title.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** True when song is the queue's current song (same id). */
    static boolean isPlaying(Song song) {
        int position = AppState.playPosition;
        // A position outside the play list, such as -1 or one past its end, means no song counts
        // as playing.
        if (position < 0 || position >= AppState.playList.size()) {
            return false;
        }
        Song current = AppState.playList.get(position);
        // Songs match by id only, so the same song reached from another list is marked too. A
        // current song with a null id matches nothing.
        return current != null && current.getId() != null && current.getId().equals(song.getId());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListRows.NameFilter<Song>(songs) {
                @Override
                protected String nameOf(Song song) {
                    return song.getTitle();
                }

                @Override
                protected void show(ArrayList<Song> items) {
                    shown = items;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
