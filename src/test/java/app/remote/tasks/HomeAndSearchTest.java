/*
 * Checks that HomeLoadTask splits one "home" answer into banners, albums, artists and trending
 * songs, and that SearchTask splits one "song_search" answer into songs, artists and albums. Both
 * read the Result.lists array that TaskTestSupport fills, in the order its home and search helpers
 * give.
 */
package app.remote.tasks;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import app.items.Album;
import app.items.Artist;
import app.items.Banner;
import app.items.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomeLoadTask's four lists and SearchTask's combined search. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class HomeAndSearchTest extends TaskTestSupport {

    /**
     * The lists arrive typed as ArrayList<?>, so this casts unchecked to Song and keeps only the
     * titles, in order.
     */
    static List<String> titles(ArrayList<?> songs) {
        return ((ArrayList<Song>) songs).stream().map(Song::getTitle).collect(Collectors.toList());
    }

    @Test
    public void homeLoadTaskDeliversBannersAlbumsArtistsAndTrending() throws Exception {
        // Page 0 is passed for "home"; the expected counts are 3 banners, 10 albums and 10
        // artists, and only the first three trending titles are compared.
        Result<Void> r = home(request("home", 0, "", "", ""));
        assertEquals("1", r.s);
        ArrayList<Banner> banners = (ArrayList<Banner>) r.lists[0];
        assertEquals(3, banners.size());
        assertEquals("Top Openings", banners.get(0).getName());
        assertEquals(asList("Starlight Opening", "Star Road", "Evening Star"), titles(banners.get(0).getSongs()));
        ArrayList<Album> albums = (ArrayList<Album>) r.lists[1];
        assertEquals(10, albums.size());
        assertEquals("Last Night Stories", albums.get(0).getName());
        ArrayList<Artist> artists = (ArrayList<Artist>) r.lists[2];
        assertEquals(10, artists.size());
        assertEquals("Aoi Sora", artists.get(0).getName());
        assertEquals(asList("Star Road", "Starlight Opening", "Moonlit Piano"), titles(r.lists[3]).subList(0, 3));
    }

    @Test
    public void searchTaskFindsSongsAlbumsAndArtists() throws Exception {
        // The query is upper case, yet titles such as "Starlight Opening" are expected, so
        // matching is expected to ignore case; no artist matches it, but the album "Star Map"
        // does.
        Result<Void> r = search(request("song_search", 1, "", "STAR", ""));
        assertEquals("1", r.s);
        assertEquals(asList("Starlight Opening", "Falling Star", "Star Road", "Evening Star"), titles(r.lists[0]));
        assertEquals(0, r.lists[1].size());
        assertEquals("Star Map", ((ArrayList<Album>) r.lists[2]).get(0).getName());

        // The text goes in percent-encoded, with "%20" for the space, and only the artist list is
        // expected to hold a match.
        r = search(request("song_search", 1, "", "Blue%20Comet", ""));
        assertEquals(0, r.lists[0].size());
        assertEquals("Blue Comet", ((ArrayList<Artist>) r.lists[1]).get(0).getName());
        assertEquals(0, r.lists[2].size());
    }
}
