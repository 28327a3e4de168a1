/*
 * Runs playback in the background: the service owns the MediaPlayer and plays songs from the list
 * that SongManager returns. The activity starts it with a song index in the start intent. After
 * that, each button action arrives as one of the local broadcast actions below, and the receiver
 * routes it to a matching method. playSong resets the player, broadcasts the title, prepares,
 * starts and then broadcasts the duration, which the activity uses to rebuild its timer. Skips
 * report the new position back with MainActivity.STR_FOR, and onCompletion picks the next song
 * from the repeat and shuffle flags.
 */
package com.evdaria.naveedfiaz.audioplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class playservice extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Each action string must equal the one the activity sends, because the receiver matches
     * actions with equals.
     */
    public static String STR_NEXT = "playservice.NEXT";
    public static String STR_PREV = "playservice.PREV";
    public static String STR_PAUSE = "playservice.PAUSE";
    public static String STR_PLAY = "playservice.PLAY";
    public static String STR_PLAYNEXT = "playservice.PLAYNEXT";
    public static String STR_PLAYPREV = "playservice.PLAYPREV";
    public static String STR_SHUFFLE = "playservice.SHUFFLE";
    public static String STR_REPEAT = "playservice.REPEAT";
    /**
     * A seek broadcast carries the target position in milliseconds as the int extra "moveto".
     */
    public static String STR_SEEK = "playservice.SEEK";

    LocalBroadcastManager mLocalBroadcastManager;
    // MediaPlayer
    MediaPlayer mp;

    /**
     * Index into songsList of the current song; the next, previous and completion paths set it
     * after calling playSong.
     */
    int songIndex;
    long duration;

    // SongsManager
    private SongManager songManager;
    private ArrayList<HashMap<String,String>> songsList=new ArrayList<HashMap<String, String>>();
    private ArrayList<String> songsListpath=new ArrayList<String>();
    boolean isRepeat=false;
    boolean isShuffle=false;
    /**
     * Starts true because playSong starts playback at once; it gates pauseClick and playClick so a
     * repeated pause or play broadcast does nothing.
     */
    boolean isPlaying=true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        songManager = new SongManager();
// Getting all songs list
        songsList = songManager.getsongsList();
        songsListpath = songManager.getabsolutepath();

        mp.setOnCompletionListener(this); // Important

        IntentFilter filter = new IntentFilter();
        filter.addAction(STR_NEXT);
        filter.addAction(STR_PREV);
        filter.addAction(STR_PAUSE);
        filter.addAction(STR_PLAY);
        filter.addAction(STR_PLAYNEXT);
        filter.addAction(STR_PLAYPREV);
        filter.addAction(STR_SHUFFLE);
        filter.addAction(STR_REPEAT);
        filter.addAction(STR_SEEK);

        // Must be unregistered in onDestroy, or broadcasts could reach the released player.
        LocalBroadcastManager.getInstance(this).registerReceiver(mediaAction, filter);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }


    private BroadcastReceiver mediaAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // At most one branch runs, because an intent carries a single action.
            if (intent.getAction().equals(STR_NEXT)) {
                forwardClick();
            }
            if (intent.getAction().equals(STR_PREV)) {
                backwardClick();
            }
            if (intent.getAction().equals(STR_PAUSE)) {
                pauseClick();
            }
            if (intent.getAction().equals(STR_PLAY)) {
                playClick();
            }
            if (intent.getAction().equals(STR_PLAYNEXT)) {
                nextClick();
            }
            if (intent.getAction().equals(STR_PLAYPREV)) {
                prevClick();
            }
            if (intent.getAction().equals(STR_SHUFFLE)) {
                shuffleClick();
            }
            if (intent.getAction().equals(STR_REPEAT)) {
                repeatClick();
            }
            if (intent.getAction().equals(STR_SEEK)) {
                // A missing extra defaults to 0, which seeks to the start.
                int position = intent.getIntExtra("moveto", 0);
                seekClick(position);
            }
        }
    };


    //ACTIONS OCCURED IN SERVICE


    public void seekClick(int position) {
        mp.seekTo(position);
    }

    /**
     * Clamps at the song end; for example, at 12000 of 180000 ms it seeks to 17000, and at 178000
     * it seeks to 180000. The reported position is the computed target and is not read back from
     * the player.
     */
    public void forwardClick(){
        int position = mp.getCurrentPosition();
        // check if seekForward time is lesser than song duration
        if(position + 5000 <= mp.getDuration()){
            // forward song
            mp.seekTo(position + 5000);
            position+=5000;
        }else{
            // forward to end position
            mp.seekTo(mp.getDuration());
            position= mp.getDuration();
        }
        Intent broadcastIntent=new Intent(MainActivity.STR_FOR);
        broadcastIntent.putExtra("forw",position);
        mLocalBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Clamps at the start; for example, from 3000 ms it seeks to 0 and reports 0, while from 9000
     * ms it reports 4000.
     */
    public void backwardClick(){
        int position = mp.getCurrentPosition();

        if(position - 5000 >= 0){

            // rewind song
            mp.seekTo(position - 5000);
            position-=5000;
        }else{
            // backward to starting position
            mp.seekTo(0);
            position=0;
        }

        Intent broadcastIntent=new Intent(MainActivity.STR_FOR);
        broadcastIntent.putExtra("forw",position);
        mLocalBroadcastManager.sendBroadcast(broadcastIntent);
    }




    public void pauseClick(){
        if(this.isPlaying) {
            if (mp != null) {
                mp.pause();
                this.isPlaying=false;
            }
        }
    }
    public void  playClick(){
        if(!this.isPlaying) {
            if (mp != null) {
                mp.start();
                this.isPlaying=true;
            }
        }
    }
    /**
     * Wraps at the end; with 4 songs, index 3 moves to 0.
     */
    public void nextClick(){
        this.isPlaying=true;
        if(songIndex < (songsList.size() - 1)){
            playSong(songIndex + 1);
            songIndex = songIndex + 1;
        }else{

            playSong(0);
            songIndex = 0;

        }
    }
    /**
     * Wraps at the start; index 0 moves to the last song, size minus 1.
     */
    public void prevClick(){
        this.isPlaying=true;
        if(songIndex > 0){
            playSong(songIndex - 1);
            songIndex = songIndex - 1;
        }else{
            playSong(songsList.size() - 1);
            songIndex = songsList.size() - 1;
        }
    }

    /**
     * Shuffle and repeat exclude each other: turning one on clears the other, in the same way as
     * the activity buttons.
     */
    public void shuffleClick(){
        if(isShuffle){
            isShuffle = false;
            Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
        }else{
            // make shuffle to true
            isShuffle= true;
            Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
            // make repeat to false
            isRepeat = false;

        }
    }
    public void repeatClick(){
        if(isRepeat){
            isRepeat = false;
            Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
        }else{
            isRepeat = true;
            Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
            isShuffle = false;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra plays the first song.
        songIndex = intent.getIntExtra("songindex",0);
        playSong(songIndex);

        return START_STICKY_COMPATIBILITY;
    }


    public void playSong(int songindex) {
        try{
            // reset returns the player to the idle state, so setDataSource accepts a new path even
            // while a song is playing.
            mp.reset();
            mp.setDataSource(songsList.get(songindex).get("songPath"));
            String songTitle=songsList.get(songindex).get("songTitle");
            // The title is broadcast before prepare, so the label changes even if preparing the
            // file then fails.
            Intent broadcastIntent=new Intent(MainActivity.STR_TITLE);
            broadcastIntent.putExtra("title",songTitle);
            mLocalBroadcastManager.sendBroadcast(broadcastIntent);
            // prepare is synchronous and blocks until the file is ready; getDuration is read only
            // after start, when the player has a valid duration.
            mp.prepare();
            mp.start();
            // set Progress bar values
            duration = mp.getDuration();
            Intent broadcastIntent1=new Intent(MainActivity.STR_DURATION);
            // The duration is sent as a long, which matches the getLong("total") read in the
            // activity.
            broadcastIntent1.putExtra("total",duration);
            mLocalBroadcastManager.sendBroadcast(broadcastIntent1);
            // Reached only when every step above succeeds, because each caught exception skips it.
            this.isPlaying=true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Repeat wins over shuffle. Shuffle draws uniformly from the whole list, so the same song can
     * come again; for example, with 5 songs nextInt(5) gives an index from 0 to 4. With neither
     * flag set, playback advances and wraps like nextClick.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // check for repeat is ON or OFF
        if(isRepeat){
            // repeat is on play same song again
            playSong(songIndex);
        } else if(isShuffle){
            // shuffle is on - play a random song
            Random rand = new Random();
            songIndex = rand.nextInt(songsList.size());
            playSong(songIndex);
        } else{
            // no repeat or shuffle ON - play next song
            if(songIndex < (songsList.size() - 1)){
                playSong(songIndex + 1);
                songIndex = songIndex + 1;
            }else{
                // play first song
                playSong(0);
                songIndex = 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Frees the native player; mp must not be used after this, so no command may reach it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaAction);
        // release frees the native player, so mp must not be used after this point.
        mp.release();
        super.onDestroy();
    }


}
