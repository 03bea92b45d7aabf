/*
 * Shows the user's playlists as grid cells with the playlist's name and the first song's big
 * image; each cell can be tapped or deleted. The caller's list and the filtered view, shown, are
 * the same object until a filter publishes. A tap reports a position in shown. A delete rebuilds
 * the caller's list from the store and drops any filter. The click handlers read the position at
 * tap time, not the one the holder was bound at.
 */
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

import com.dorvaza.utils.RecentSongStore;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

import app.callbacks.ItemClickListener;
import app.items.PlayEvent;
import app.items.Song;

/**
 * A grid of the user's own playlists, filterable by name. A tap reports the row's position (getItem
 * reads the rows shown). The delete button removes the playlist from RecentSongStore, refills the
 * caller's list in place from the store (playlists of the same kind, online or not) and calls
 * onListChanged.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> implements Filterable {

    private final ArrayList<PlayEvent> playlists;
    private ArrayList<PlayEvent> shown;
    private final ItemClickListener listener;
    /**
     * Chooses which kind of playlists the store hands back when the list is refilled after a
     * delete.
     */
    private final boolean online;
    private final RecentSongStore store;
    private Filter filter;

    public PlaylistAdapter(Context context, ArrayList<PlayEvent> playlists, ItemClickListener listener, boolean online) {
        this.playlists = playlists;
        this.shown = playlists;
        this.listener = listener;
        this.online = online;
        this.store = new RecentSongStore(context);
    }

    /**
     * Not static, so the click handlers can reach this adapter's listener, shown list and remove
     * method.
     */
    class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        PlaylistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_playlist);
            name = view.findViewById(R.id.tv_playlist_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back, for example, while the row is being removed or
                    // before layout has placed it; such taps are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
            view.findViewById(R.id.iv_playlist_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Reads shown, not playlists, so the tapped playlist is the one deleted
                        // even while a filter narrows the grid.
                        remove(shown.get(position));
                    }
                }
            });
        }
    }

    private void remove(PlayEvent playlist) {
        store.removePlaylist(playlist.getId());
        // Refilled in place rather than replaced, so the caller's reference and the filter's
        // source stay the same object and both see the store's current playlists.
        playlists.clear();
        playlists.addAll(store.getPlaylists(online));
        // Resets to the full list, which drops any filter result that could still hold the deleted
        // playlist.
        shown = playlists;
        notifyDataSetChanged();
        listener.onListChanged();
    }

    public PlayEvent getItem(int position) {
        return shown.get(position);
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        PlayEvent playlist = shown.get(position);
        holder.name.setText(playlist.getName());
        ArrayList<Song> songs = playlist.getSongs();
        // A playlist with a null or empty song list has no cover. loadImage then shows the app
        // icon, because it skips a null url.
        Song first = songs == null || songs.isEmpty() ? null : songs.get(0);
        ListRows.loadImage(holder.image, first == null ? null : first.getImageBig());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListRows.NameFilter<PlayEvent>(playlists) {
                @Override
                protected String nameOf(PlayEvent playlist) {
                    return playlist.getName();
                }

                @Override
                protected void show(ArrayList<PlayEvent> items) {
                    shown = items;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
