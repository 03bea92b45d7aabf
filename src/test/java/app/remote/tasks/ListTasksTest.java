package app.remote.tasks;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The paged list tasks on the server's data: paging, lists by id and search. */
@RunWith(RobolectricTestRunner.class)
public class ListTasksTest extends TaskTestSupport {

    static <T> List<String> ids(Result<T> r, Function<T, String> id) {
        assertEquals("1", r.s);
        assertEquals("1", r.success);
        return r.items.stream().map(id).collect(Collectors.toList());
    }

    @Test
    public void songListTaskPagesAllSongs() throws Exception {
        Result<Song> page2 = songs(request("all_songs", 2, "", "", ""));
        assertEquals(asList("11", "12", "13", "14", "15", "16", "17", "18", "19", "20"), ids(page2, Song::getId));
        Song song = page2.items.get(0);
        assertEquals("Neon Drive", song.getTitle());
        assertEquals("10", song.getCatId());
        assertEquals("Electronic", song.getCatName());
        assertEquals("Fuyu Band", song.getArtist());
        assertEquals(server.url() + "/mp3/11.mp3", song.getUrl());
        assertEquals("720", song.getViewCount());
        assertEquals(asList("21", "22", "23"), ids(songs(request("all_songs", 3, "", "", "")), Song::getId));
        assertTrue(ids(songs(request("all_songs", 4, "", "", "")), Song::getId).isEmpty());
    }

    @Test
    public void songListTaskLoadsSongsByIdAndSearch() throws Exception {
        assertEquals(asList("1", "13", "23"), ids(songs(request("cat_songs", 1, "1", "", "")), Song::getId));
        assertEquals(asList("4", "15"), ids(songs(request("album_songs", 1, "3", "", "")), Song::getId));
        assertEquals(asList("1", "2", "3", "4", "15"), ids(songs(request("artist_songs", 1, "1", "", "")), Song::getId));
        assertEquals(asList("13", "3", "23", "1"), ids(songs(request("playlist_songs", 1, "11", "", "")), Song::getId));
        assertEquals("23", ids(songs(request("latest", 1, "", "", "")), Song::getId).get(0));
        assertEquals(asList("14", "16", "17", "20", "21", "22", "23"), ids(songs(request("song_search", 2, "", "E", "songs")), Song::getId));
    }

    @Test
    public void albumSearchTaskListsPagesArtistAlbumsAndSearch() throws Exception {
        assertEquals(asList("11", "12"), ids(albums(request("album_list", 2, "", "", "")), Album::getId));
        assertEquals(asList("First Light", "Night Sky", "Battle Cry"), ids(albums(request("artist_album_list", 1, "1", "", "")), Album::getName));
        assertEquals(asList("4", "5"), ids(albums(request("artist_album_list", 1, "2", "", "")), Album::getId));
        assertEquals(asList("Night Sky", "Winter Night", "Last Night Stories"), ids(albums(request("song_search", 1, "", "NIGHT", "album")), Album::getName));
        Album album = albums(request("album_list", 1, "", "", "")).items.get(0);
        assertEquals(server.url() + "/img/album1.png", album.getImage());
    }

    @Test
    public void artistSearchTaskListsPagesAndSearch() throws Exception {
        assertEquals(asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(artists(request("artist_list", 1, "", "", "")), Artist::getId));
        assertEquals(asList("Kaze Trio", "Luna Park"), ids(artists(request("artist_list", 2, "", "", "")), Artist::getName));
        assertEquals(asList("2"), ids(artists(request("song_search", 1, "", "blue%20comet", "artist")), Artist::getId));
    }

    @Test
    public void categoryLoaderAndPlaylistLoaderPage() throws Exception {
        Result<ArtistItem> cats = categories(request("cat_list", 1, "", "", ""));
        assertEquals(10, cats.items.size());
        assertEquals("Opening Themes", cats.items.get(0).getName());
        assertEquals(asList("Lo-fi"), ids(categories(request("cat_list", 2, "", "", "")), ArtistItem::getName));
        assertEquals(asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(playlists(request("playlist", 1, "", "", "")), GenreItem::getId));
        assertEquals(asList("Favourites of the Week"), ids(playlists(request("playlist", 2, "", "", "")), GenreItem::getTitle));
    }
}
