/*
 * Every call depends on open having run first. open clears state left by earlier starts, fills
 * storage and builds the screen; run then plays the system's part until nothing is queued and
 * advances the clock. step turns one tap word into view calls and always ends with a run. print
 * only reads views. The fields carry state across steps: service is built on the first start
 * intent and reused, and playListRequest and playList keep the latest playlist launch for a later
 * pick.
 */
package com.evdaria.naveedfiaz.audioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the player with Robolectric as its host, and plays Android's part:
 * {@code mvn -q test -Dtest=Launcher -Dsongs=DIR -Dtaps=wait:3,btnPlay,imageView6,pick:0,seek:50}.
 * It copies the .mp3 files of -Dsongs into the emulated external storage, tells the MediaPlayer
 * stand-in each file's true length, opens MainActivity, runs playservice for each service start,
 * lets the main looper run and hands PlayList's result back. After the start and each step it
 * prints the title, the time labels, the bar, the play button's image and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Kept so that a test can recreate the screen; main must then be reassigned by hand.
     */
    ActivityController<MainActivity> screen;
    MainActivity main;
    /**
     * Stays null until the first service start intent, which PlayerTest checks when there are no
     * songs.
     */
    ServiceController<playservice> service;
    PlayList playList;
    ShadowActivity.IntentForResult playListRequest;

    @Test
    public void launch() throws Exception {
        start(new File(System.getProperty("songs", "stubs/songs")));
        print("start");
        // An empty -Dtaps splits into one empty string, which the isEmpty check skips.
        for (String step : System.getProperty("taps", "").split(",")) {
            if (!step.isEmpty()) {
                step(step);
                print(step);
            }
        }
    }

    /** Opens MainActivity as a new process would, on the .mp3 files of the folder songs. */
    void start(File songs) throws Exception {
        open(songs);
        // The 100 ms let the queued service start run and playback begin before the first print.
        run(100);
    }

    /** Opens MainActivity, leaving its start of the service to run. */
    void open(File songs) throws Exception {
        // Starts in one JVM share these statics; a new process has them unset.
        MainActivity.songStarted = false;
        // Private static, so it is cleared through reflection; a timer from an earlier screen
        // would otherwise keep running in this one.
        Field timer = MainActivity.class.getDeclaredField("countDownTimer");
        timer.setAccessible(true);
        timer.set(null, null);
        // The broadcast singleton outlives one start in this JVM; clearing it makes a new one for
        // this application, so no receivers registered earlier stay attached.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        File[] files = songs.listFiles();
        // A missing folder lists as null and copies nothing; only the folder's top level is read.
        for (File song : files == null ? new File[0] : files) {
            if (song.getName().endsWith(".mp3")) {
                // Built from the same storage root as SongManager's scan, so copy.getPath() equals
                // the "songPath" the player will be given, which is the key this media info is
                // stored under.
                File copy = new File(Environment.getExternalStorageDirectory(), song.getName());
                Files.copy(song.toPath(), copy.toPath());
                // The MediaInfo arguments are the length read from the MP3 and a preparation delay
                // of 0, so prepare finishes at once.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()),
                        new ShadowMediaPlayer.MediaInfo((int) new Mp3File(copy).getLengthInMilliseconds(), 0));
            }
        }
        // setup runs the screen through create, start and resume, but the service start it
        // requests only sits in the queue until run.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    /** Does what Android would for ms of time: service starts, broadcasts, timers, playback. */
    void run(long ms) {
        // Drains every queued start; one service object receives them all, so its player and state
        // persist as in a started service.
        for (Intent start; (start = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(playservice.class, start).create();
            }
            service.get().onStartCommand(start, 0, 1);
        }
        // Whatever activity was started for a result is built as PlayList.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (request != null) {
            playListRequest = request;
            playList = Robolectric.buildActivity(PlayList.class, request.intent).setup().get();
        }
        // Advancing the main looper's clock runs posted messages and timers, and lets the media
        // player advance its position and complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One step of -Dtaps: a view id of activity_main, pick:N, seek:P or wait:S. */
    void step(String step) {
        String[] parts = step.split(":");
        if (parts[0].equals("wait")) {
            // "wait:3" lets 3000 ms pass.
            run(Long.parseLong(parts[1]) * 1000);
        } else if (parts[0].equals("pick")) {
            // Fails unless an earlier step opened the playlist; a null view is enough for
            // onListItemClick, which needs only the position.
            playList.getListView().performItemClick(null, Integer.parseInt(parts[1]), 0);
            // The result is delivered by hand, paired with the request's own intent so that it
            // matches the original request.
            shadowOf(main).receiveResult(playListRequest.intent, shadowOf(playList).getResultCode(),
                    shadowOf(playList).getResultIntent());
            run(100);
        } else if (parts[0].equals("seek")) {
            SeekBar bar = main.findViewById(R.id.songProgressBar);
            // Calls come in the order a drag gives them: touch starts, progress changes, touch
            // ends.
            main.onStartTrackingTouch(bar);
            bar.setProgress(Integer.parseInt(parts[1]));
            main.onStopTrackingTouch(bar);
            run(100);
        } else {
            // The view is found by its resource name; getIdentifier gives 0 for an unknown name,
            // findViewById then returns null and performClick throws.
            main.findViewById(main.getResources().getIdentifier(step, "id", main.getPackageName())).performClick();
            run(100);
        }
    }

    /** The name of the image that the play button shows. */
    String playImage() {
        Drawable image = ((ImageButton) main.findViewById(R.id.btnPlay)).getDrawable();
        // Reads the id of the resource that the drawable was built from, then turns it into its
        // name, for example "play" or "stop3".
        return main.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId());
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void print(String step) {
        System.out.println(step + ": " + text(R.id.songTitle1) + " | " + text(R.id.songCurrentDurationLabel)
                + " / " + text(R.id.songTotalDurationLabel) + " | bar " + ((SeekBar) main.findViewById(R.id.songProgressBar)).getProgress()
                + "% | " + playImage() + " | toast: " + ShadowToast.getTextOfLatestToast());
    }
}
