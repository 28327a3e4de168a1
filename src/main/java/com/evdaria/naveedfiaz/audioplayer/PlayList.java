/*
 * Shows the titles that a fresh SongManager finds as a one-line-per-row list, and closes as soon
 * as a row is tapped. It hands the tapped row's position back to the caller. Rows follow
 * SongManager's name order, so a row's position is also that song's index in every other
 * SongManager list.
 */
package com.evdaria.naveedfiaz.audioplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the song titles; the picked one goes back to MainActivity with result code 100 and the
 * int extra "songIndex".
 */
public class PlayList extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> titles = new ArrayList<String>();
        // A new scan of storage, not shared with the caller's SongManager; the indexes agree only
        // because each instance sorts the same files the same way.
        for (HashMap<String, String> song : new SongManager().getsongsList()) {
            titles.add(song.get("songTitle"));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent in = new Intent();
        // position counts from 0 in the adapter's order, so picking the third row sends 2.
        in.putExtra("songIndex", position);
        setResult(100, in);
        finish();
    }
}
