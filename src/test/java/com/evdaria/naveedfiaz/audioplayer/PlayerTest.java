/*
 * Each test gets a new Launcher and drives MainActivity through Launcher's start and step. It then
 * reads the screen, the service's media player, toasts or log entries. The expected labels follow
 * from the songs folder: song1 runs a little over 12 s and song3 about 4 s. Every step ends with
 * 100 ms of run time, so positions sit slightly past whole seconds. The last two tests call
 * Utilities and SongManager directly.
 */
package com.evdaria.naveedfiaz.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Each job of the player run from MainActivity's start, with Launcher as the host; then the rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * A path relative to the working directory the tests run in.
     */
    static final File SONGS = new File("stubs/songs");
    /**
     * Must match SongManager's name order, since indexOf here is compared with playback order.
     */
    static final List<String> SONG_TITLES = Arrays.asList("song1", "song2", "song3");
    /**
     * Used as a plain helper, not run as a test, so its fields give each test the screen and the
     * service.
     */
    Launcher app = new Launcher();

    String title() {
        return app.text(R.id.songTitle1);
    }

    String position() {
        return app.text(R.id.songCurrentDurationLabel);
    }

    @Test
    public void startPlaysTheFirstSongAndShowsItsPosition() throws Exception {
        app.start(SONGS);
        assertEquals("song1", title());
        assertEquals("0:12", app.text(R.id.songTotalDurationLabel));
        app.step("wait:3");
        assertEquals("0:03", position());
        // The bar is position * 100 / duration, truncated, so about 3.1 s of a 12.x s song gives
        // 24.
        assertEquals(24, app.main.<SeekBar>findViewById(R.id.songProgressBar).getProgress());
    }

    @Test
    public void withNoSongsTheButtonsDoNothing() throws Exception {
        // This folder does not exist, so no file is copied and SongManager finds none.
        app.start(new File("no songs"));
        assertEquals("no song found", ShadowToast.getTextOfLatestToast());
        for (String button : new String[] {"btnPlay", "btnForward", "btnBackward", "btnNext", "btnPrevious"}) {
            app.step(button);
        }
        // No tap reached a service: none was ever started.
        assertNull(app.service);
        assertEquals("", title());
    }

    @Test
    public void playPausesAndResumes() throws Exception {
        app.start(SONGS);
        app.step("wait:2");
        app.step("btnPlay");
        assertEquals("play", app.playImage());
        assertFalse(app.service.get().mp.isPlaying());
        app.step("wait:2");
        // Two seconds of waiting while paused leave the position where the pause put it.
        assertEquals("0:02", position());
        app.step("btnPlay");
        assertEquals("stop3", app.playImage());
        app.step("wait:1");
        assertEquals("0:03", position());
        assertTrue(app.service.get().mp.isPlaying());
        // Next while paused plays, so the next tap pauses.
        app.step("btnPlay");
        app.step("btnNext");
        app.step("btnPlay");
        // Three taps: pause, then Next, which starts playing, then play, which pauses again.
        assertFalse(app.service.get().mp.isPlaying());
        // A stopped service takes no more commands: its released player would throw, as on a device.
        shadowOf(app.service.get().mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        app.service.destroy();
        // run still hands this start to the destroyed service object, so the test passes only if
        // that service ignores it.
        app.step("btnPlay");
    }

    @Test
    public void rotatingKeepsThePausedSongAndRetiresTheOldScreen() throws Exception {
        app.start(SONGS);
        app.step("btnNext");
        app.step("wait:2");
        app.step("btnPlay");
        MainActivity old = app.main;
        // The new screen must replace main, or every later step would tap the old one.
        app.main = app.screen.recreate().get();
        app.step("wait:1");
        assertEquals("song2", title());
        assertFalse(app.service.get().mp.isPlaying());
        app.step("btnNext");
        app.step("wait:1");
        assertEquals("song3 0:01", title() + " " + position());
        // The old screen neither listens nor refreshes any more.
        TextView oldTitle = old.findViewById(R.id.songTitle1);
        TextView oldPosition = old.findViewById(R.id.songCurrentDurationLabel);
        // Still the values from the pause; Next and the wait after it changed only the new screen.
        assertEquals("song2 0:02", oldTitle.getText() + " " + oldPosition.getText());
    }

    @Test
    public void tapsBeforeTheServiceAnswersDoNoHarm() throws Exception {
        // Without run, the service has not started yet, so the taps below arrive before anything
        // answers them.
        app.open(SONGS);
        for (int button : new int[] {R.id.btnForward, R.id.btnPlay, R.id.btnPlay}) {
            app.main.findViewById(button).performClick();
        }
        app.run(100);
        assertEquals("song1", title());
        // Passes only if the early taps neither throw nor leave the song paused.
        assertTrue(app.service.get().mp.isPlaying());
    }

    @Test
    public void skipMovesFiveSeconds() throws Exception {
        app.start(SONGS);
        app.step("btnForward");
        assertEquals("0:05", position());
        // About 100 ms from start, plus the 5000 ms skip, plus the step's 100 ms, gives roughly
        // 5200; 250 ms of slack covers it.
        assertEquals(5250, app.service.get().mp.getCurrentPosition(), 250);
        app.step("wait:2");
        app.step("btnBackward");
        // About 7.2 s minus 5 s gives 2.2 s.
        assertEquals("0:02", position());
        // One refresh every 100 ms, however many skips came before.
        ShadowLog.clear();
        app.step("wait:1");
        // Ten entries are one per 100 ms over the second; more would mean each skip had started a
        // refresh of its own.
        assertTrue(ShadowLog.getLogsForTag("Progress").size() <= 10);
    }

    @Test
    public void skipIsHeldAtZeroAndAtTheSongEnd() throws Exception {
        app.start(SONGS);
        app.step("wait:1");
        app.step("btnBackward");
        // About 1.2 s minus 5 s stops at 0, not at a negative position.
        assertEquals("0:00", position());
        app.step("wait:9");
        // Paused, so reaching the end does not start the next song.
        app.step("btnPlay");
        app.step("btnForward");
        // About 9.1 s plus 5 s would pass the 12.x s length, so the position stops at the
        // duration.
        assertEquals(app.service.get().mp.getDuration(), app.service.get().mp.getCurrentPosition());
        assertEquals(app.text(R.id.songTotalDurationLabel), position());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        app.start(SONGS);
        app.step("btnNext");
        assertEquals("song2", title());
        app.step("btnPrevious");
        assertEquals("song1", title());
        app.step("btnPrevious");
        // Previous from index 0 wraps to the last song, 2; Next from 2 wraps back to 0.
        assertEquals("song3", title());
        app.step("btnNext");
        assertEquals("song1", title());
    }

    @Test
    public void songEndPlaysTheNextAndAfterTheLastTheFirst() throws Exception {
        app.start(SONGS);
        // 13 s is past song1's 12.x s length, so the completion moves on to song2.
        app.step("wait:13");
        assertEquals("song2", title());
        app.step("btnNext");
        // song3 runs about 4 s, so 5 s takes it past its end and wraps to song1.
        app.step("wait:5");
        assertEquals("song1", title());
    }

    @Test
    public void repeatPlaysTheSameSongAndShuffleRandomOnes() throws Exception {
        app.start(SONGS);
        app.step("btnRepeat");
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        // seek:100 maps to the full duration, so the song ends at once.
        app.step("seek:100");
        assertEquals("song1", title());
        app.step("btnShuffle");
        assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
        // Song ends with shuffle on: repeat is off, and a random song follows, so among them the
        // same song and the one before it both come after some song, which repeat and next never do.
        boolean same = false, other = false;
        for (int i = 0; i < 50; i++) {
            int before = SONG_TITLES.indexOf(title());
            app.step("seek:100");
            // Adding 3 keeps the difference positive: 0 means the same song, 1 the next, 2 the one
            // before.
            int step = (SONG_TITLES.indexOf(title()) - before + 3) % 3;
            same |= step == 0;
            other |= step == 2;
        }
        // If the pick is uniform among three songs, each outcome goes unseen in 50 tries with odds
        // of about (2/3)^50.
        assertTrue(same && other);
    }

    @Test
    public void seekMovesPlaybackToThePercentage() throws Exception {
        app.start(SONGS);
        app.step("seek:50");
        // Half of 12.x s is just over 6 s, which the label truncates to "0:06".
        assertEquals("0:06", position());
        // 150 ms of slack covers the step's 100 ms of playback after the seek.
        assertEquals(app.service.get().mp.getDuration() / 2, app.service.get().mp.getCurrentPosition(), 150);
    }

    @Test
    public void playlistPickPlaysThatSong() throws Exception {
        app.start(SONGS);
        app.step("imageView6");
        ListView list = app.playList.getListView();
        assertEquals("song3", list.getAdapter().getItem(2));
        app.step("pick:2");
        assertEquals("song3", title());
        // Shows the picked song's own length, not song1's.
        assertEquals("0:04", app.text(R.id.songTotalDurationLabel));
    }

    @Test
    public void adButtonShowsALoadedInterstitialOrAsksForOne() throws Exception {
        app.start(SONGS);
        // The song start showed the interstitial that onCreate had loaded.
        assertFalse(app.main.mInterstitialAd.isLoaded());
        app.step("btnPlaylist");
        // The first tap found nothing loaded and requested an ad; the second tap shows it.
        assertTrue(app.main.mInterstitialAd.isLoaded());
        app.step("btnPlaylist");
        assertFalse(app.main.mInterstitialAd.isLoaded());
    }

    @Test
    public void utilitiesConvertBetweenMillisecondsLabelsAndTheBar() {
        Utilities utils = new Utilities();
        assertEquals("3:07", utils.milliSecondsToTimer(187000));
        assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
        assertEquals(0, utils.getProgressPercentage(5000, 0));
        assertEquals(25, utils.getProgressPercentage(50000, 200000));
        assertEquals(50000, utils.progressToTimer(25, 200000));
    }

    @Test
    public void songManagerFindsMp3sInSubfoldersInNameOrder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The subfolder checks recursion, and "z/a.mp3" sorting before "b.mp3" checks that only
        // the name counts.
        new File(storage, "z").mkdir();
        for (String name : new String[] {"b.mp3", "z/a.mp3", "z/c.mp3", "notes.txt"}) {
            // Empty files are enough, since SongManager reads names and paths only; notes.txt must
            // be left out.
            new File(storage, name).createNewFile();
        }
        SongManager songManager = new SongManager();
        ArrayList<String> titles = new ArrayList<String>();
        for (HashMap<String, String> song : songManager.getsongsList()) {
            titles.add(song.get("songTitle"));
        }
        assertEquals(Arrays.asList("a", "b", "c"), titles);
        assertEquals(new File(storage, "z/a.mp3").getAbsolutePath(), songManager.getabsolutepath().get(0));
    }
}
