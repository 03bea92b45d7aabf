/*
 * Reuses the paged song list of its parent fragment for search results. It swaps in a request that
 * carries the current search text and a list tag tied to that text, and leaves everything else to
 * the parent.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.AppState;

import okhttp3.RequestBody;

/**
 * All songs matching the search text ("song_search" of type "songs"), page by page; a tap plays
 * the list.
 */
public class SongSearchFragment extends LatestFragment {

    @Override
    protected RequestBody buildRequest(int page) {
        // The search text from AppState fills the fifth argument and "songs" the sixth, so the
        // request asks only for songs; every other filter slot stays empty.
        return songController.buildRequest("song_search", page, "", "", AppState.searchQuery,
                "songs", "", "", "", "", "", "", "", "", "", "", "", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag includes the query, so each search text gets its own tag; it must be set before
        // super.onCreateView below runs.
        listTag = "search_songs" + AppState.searchQuery;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // An activity without a support action bar keeps its title unchanged.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(getString(R.string.search_songs));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
