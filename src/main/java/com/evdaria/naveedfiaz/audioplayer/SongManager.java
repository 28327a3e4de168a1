/*
 * Walks external storage once, in the constructor, recursing into every subfolder and keeping
 * files whose names end in .mp3. It then sorts them by bare file name, so folder depth has no
 * effect on order: z/a.mp3 comes before b.mp3. Both getters read that one sorted list, so index i
 * names the same file in each. Files added after construction are seen only by a new instance.
 */
package com.evdaria.naveedfiaz.audioplayer;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Finds the .mp3 files under the external storage folder and its subfolders, in file-name order,
 * so that every instance (screen, service, playlist) gives the same index to the same song.
 */
public class SongManager {

    /**
     * Filled and sorted only by the constructor and never changed afterwards.
     */
    private ArrayList<File> songs = new ArrayList<File>();

    public SongManager() {
        addSongs(Environment.getExternalStorageDirectory());
        Collections.sort(songs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Plain String order, which is case-sensitive: "B.mp3" sorts before "a.mp3". Equal
                // names from different folders compare as 0 and keep their listing order, because
                // Collections.sort is stable.
                return a.getName().compareTo(b.getName());
            }
        });
    }

    private void addSongs(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder or a non-folder, so missing storage yields
        // an empty list instead of an exception.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addSongs(file);
            } else if (file.getName().endsWith(".mp3")) {
                songs.add(file);
            }
        }
    }

    /**
     * One map a song: "songTitle" is the file name without .mp3, "songPath" its path.
     */
    public ArrayList<HashMap<String, String>> getsongsList() {
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        for (File song : songs) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Cuts the last four characters, which the filter guarantees are ".mp3": "song1.mp3"
            // gives "song1".
            map.put("songTitle", song.getName().substring(0, song.getName().length() - 4));
            map.put("songPath", song.getPath());
            songsList.add(map);
        }
        return songsList;
    }

    /**
     * Same order as getsongsList, so paths.get(i) is the file behind songsList.get(i).
     */
    public ArrayList<String> getabsolutepath() {
        ArrayList<String> paths = new ArrayList<String>();
        for (File song : songs) {
            paths.add(song.getAbsolutePath());
        }
        return paths;
    }
}
