/*
 * Runs each list task once against the API server replacement and checks the parsed items. The
 * tasks cover a page of all songs, an artist's albums by id, an artist search, and the category
 * and playlist lists.
 */
package app.remote.tasks;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import app.items.Album;
import app.items.Artist;
import app.items.ArtistItem;
import app.items.GenreItem;
import app.items.Song;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list tasks, one request each: a page, a list by id, a search. */
@RunWith(RobolectricTestRunner.class)
public class ListTasksTest extends TaskTestSupport {

    /**
     * Checks that the callback reported s and success both "1", then maps each item through id so
     * that a whole list compares in one assertEquals.
     */
    static <T> List<String> ids(Result<T> r, Function<T, String> id) {
        assertEquals("1", r.s);
        assertEquals("1", r.success);
        return r.items.stream().map(id).collect(Collectors.toList());
    }

    @Test
    public void songListTaskParsesAPage() throws Exception {
        // Page 2 is expected to hold ids 11 to 20, that is ten songs per page, starting after the
        // first ten.
        Result<Song> page2 = songs(request("all_songs", 2, "", "", ""));
        assertEquals(asList("11", "12", "13", "14", "15", "16", "17", "18", "19", "20"), ids(page2, Song::getId));
        Song song = page2.items.get(0);
        assertEquals("Neon Drive", song.getTitle());
        assertEquals("10", song.getCatId());
        assertEquals("Electronic", song.getCatName());
        assertEquals("Fuyu Band", song.getArtist());
        // Song and image URLs are expected as absolute URLs under the replacement server's
        // address.
        assertEquals(server.url() + "/mp3/11.mp3", song.getUrl());
        assertEquals("720", song.getViewCount());
    }

    @Test
    public void albumSearchTaskListsAnArtistsAlbums() throws Exception {
        Result<Album> r = albums(request("artist_album_list", 1, "1", "", ""));
        assertEquals(asList("First Light", "Night Sky", "Battle Cry"), ids(r, Album::getName));
        assertEquals(server.url() + "/img/album1.png", r.items.get(0).getImage());
    }

    @Test
    public void artistSearchTaskSearches() throws Exception {
        // The fifth request value "artist" selects an artist search; only id "2" is expected for
        // "blue comet".
        assertEquals(asList("2"), ids(artists(request("song_search", 1, "", "blue%20comet", "artist")), Artist::getId));
    }

    @Test
    public void categoryLoaderAndPlaylistLoaderList() throws Exception {
        Result<ArtistItem> cats = categories(request("cat_list", 1, "", "", ""));
        assertEquals(10, cats.items.size());
        assertEquals("Opening Themes", cats.items.get(0).getName());
        assertEquals(asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(playlists(request("playlist", 1, "", "", "")), GenreItem::getId));
    }
}
