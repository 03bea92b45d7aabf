package app.items;

import java.io.Serializable;
import java.util.ArrayList;

/** An own (offline) playlist; also posted on the bus when the play queue grows. */
public class PlayEvent implements Serializable {

    private String id;
    private String name;
    private ArrayList<Song> songs;

    public PlayEvent(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
