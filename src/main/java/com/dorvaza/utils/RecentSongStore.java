package com.dorvaza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.items.PlayEvent;
import app.items.Song;

/**
 * The app's local database: recently played songs, favourites, downloads, and the user's own
 * playlists with their songs. Every song row keeps the 14 Song fields and its local path.
 * The boolean of the recent-song and playlist calls is "online": true for songs streamed from the
 * server, false for songs played from files; each call sees only the rows of its kind.
 */
public class RecentSongStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "songs.db";
    private static final int DB_VERSION = 1;

    private static final String T_RECENT = "recent";
    private static final String T_FAVOURITE = "favourite";
    private static final String T_DOWNLOAD = "download";
    private static final String T_PLAYLIST = "playlist";
    private static final String T_PLAYLIST_SONG = "playlist_song";

    private static final String[] SONG_COLUMNS = {"sid", "cat_id", "cat_name", "artist", "url",
            "image_big", "image_small", "title", "duration", "description", "total_rate",
            "avg_rating", "view_count", "download_count", "path"};

    public RecentSongStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder songColumns = new StringBuilder();
        for (String column : SONG_COLUMNS) {
            songColumns.append(", ").append(column).append(" TEXT");
        }
        db.execSQL("CREATE TABLE " + T_RECENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER" + songColumns + ")");
        db.execSQL("CREATE TABLE " + T_FAVOURITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + songColumns + ")");
        db.execSQL("CREATE TABLE " + T_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + songColumns + ")");
        db.execSQL("CREATE TABLE " + T_PLAYLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE " + T_PLAYLIST_SONG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id TEXT" + songColumns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{T_RECENT, T_FAVOURITE, T_DOWNLOAD, T_PLAYLIST, T_PLAYLIST_SONG}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // ---- recent songs ----

    /** Records a played song as the newest recent one (an older entry of the same song goes). */
    public void addRecent(Song song) {
        boolean online = song.getPath() == null;
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_RECENT, "sid = ? AND online = ?", new String[]{song.getId(), online ? "1" : "0"});
        ContentValues values = toValues(song);
        values.put("online", online ? 1 : 0);
        db.insert(T_RECENT, null, values);
    }

    /** The recent songs of the given kind, newest first, at most limit of them. */
    public ArrayList<Song> getRecent(boolean online, String limit) {
        return readSongs("SELECT * FROM " + T_RECENT + " WHERE online = ? ORDER BY _id DESC LIMIT ?",
                new String[]{online ? "1" : "0", limit});
    }

    /** Keeps only the newest AppState.recentLimit recent songs of each kind. */
    public void refresh() {
        SQLiteDatabase db = getWritableDatabase();
        for (String online : new String[]{"0", "1"}) {
            db.execSQL("DELETE FROM " + T_RECENT + " WHERE online = ? AND _id NOT IN (SELECT _id FROM "
                    + T_RECENT + " WHERE online = ? ORDER BY _id DESC LIMIT ?)",
                    new Object[]{online, online, AppState.recentLimit});
        }
    }

    // ---- favourites ----

    public void addFavourite(Song song) {
        if (!isFavourite(song.getId())) {
            getWritableDatabase().insert(T_FAVOURITE, null, toValues(song));
        }
    }

    public void removeFavourite(String id) {
        getWritableDatabase().delete(T_FAVOURITE, "sid = ?", new String[]{id});
    }

    public boolean isFavourite(String id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM " + T_FAVOURITE + " WHERE sid = ?", new String[]{id});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public ArrayList<Song> getFavouriteSongs() {
        return readSongs("SELECT * FROM " + T_FAVOURITE + " ORDER BY _id DESC", null);
    }

    // ---- downloads ----

    /** Records a downloaded song and the file it was saved to. */
    public void addDownload(Song song, String path) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_DOWNLOAD, "sid = ?", new String[]{song.getId()});
        ContentValues values = toValues(song);
        values.put("path", path);
        db.insert(T_DOWNLOAD, null, values);
    }

    public ArrayList<Song> getDownloads() {
        return readSongs("SELECT * FROM " + T_DOWNLOAD + " ORDER BY _id DESC", null);
    }

    // ---- own playlists ----

    /** The playlists of the given kind, oldest first, each with its songs. */
    public ArrayList<PlayEvent> getPlaylists(boolean online) {
        ArrayList<PlayEvent> playlists = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, name FROM " + T_PLAYLIST + " WHERE online = ? ORDER BY _id",
                new String[]{online ? "1" : "0"});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            playlists.add(new PlayEvent(id, cursor.getString(1), getPlaylistSongs(id)));
        }
        cursor.close();
        return playlists;
    }

    /** Adds a playlist and returns all playlists of that kind, the new one included. */
    public ArrayList<PlayEvent> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert(T_PLAYLIST, null, values);
        return getPlaylists(online);
    }

    /** Deletes a playlist and its songs. */
    public void removePlaylist(String playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_PLAYLIST_SONG, "playlist_id = ?", new String[]{playlistId});
        db.delete(T_PLAYLIST, "_id = ?", new String[]{playlistId});
    }

    /** Puts a song at the end of a playlist; false when the playlist already holds it. */
    public boolean addToPlaylist(String playlistId, Song song) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT _id FROM " + T_PLAYLIST_SONG + " WHERE playlist_id = ? AND sid = ?",
                new String[]{playlistId, song.getId()});
        boolean present = cursor.moveToFirst();
        cursor.close();
        if (present) {
            return false;
        }
        ContentValues values = toValues(song);
        values.put("playlist_id", playlistId);
        db.insert(T_PLAYLIST_SONG, null, values);
        return true;
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return readSongs("SELECT * FROM " + T_PLAYLIST_SONG + " WHERE playlist_id = ? ORDER BY _id", new String[]{playlistId});
    }

    // ---- rows ----

    private ContentValues toValues(Song song) {
        String[] fields = {song.getId(), song.getCatId(), song.getCatName(), song.getArtist(), song.getUrl(),
                song.getImageBig(), song.getImageSmall(), song.getTitle(), song.getDuration(), song.getDescription(),
                song.getTotalRate(), song.getAvgRating(), song.getViewCount(), song.getDownloadCount(), song.getPath()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            values.put(SONG_COLUMNS[i], fields[i]);
        }
        return values;
    }

    private ArrayList<Song> readSongs(String sql, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            String[] f = new String[SONG_COLUMNS.length];
            for (int i = 0; i < f.length; i++) {
                f[i] = cursor.getString(cursor.getColumnIndexOrThrow(SONG_COLUMNS[i]));
            }
            Song song = new Song(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13]);
            song.setPath(f[14]);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
