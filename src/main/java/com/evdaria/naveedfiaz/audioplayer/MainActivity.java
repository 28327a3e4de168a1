package com.evdaria.naveedfiaz.audioplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for the player. Playback itself runs in playservice; this activity sends it commands as
 * local broadcasts and shows the position with a local CountDownTimer instead of asking the player
 * for it.
 */
public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private ImageButton btnPlaylist;
    private ImageView btnPlaylist1;
    private ImageButton btnRepeat;
    private ImageButton btnShuffle;
    private SeekBar songProgressBar;
    private TextView songTitleLabel;
    static String Song_Title = "";
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;

    // Local timer that mirrors the playback position of the service
    private  static CountDownTimer countDownTimer;

    // SongsManager
    private SongManager songManager;
    /**
     * Millisecond values: total length from STR_DURATION, position being displayed, and the offset
     * added to the timer's elapsed time.
     */
    static long totalDuration1 = 0;
    static long currentDuration1 = 0;
    static long positionOffset = 0;
    static long duration;
    /**
     * Position computed on the latest tick; on pause it is copied into positionOffset so the next
     * start continues from there.
     */
    static long tickPosition;
    static boolean c = true;
    public  static boolean isplaying = false;
    /**
     * Static, so a recreated activity skips the automatic first playSong in onCreate.
     */
    public  static boolean songStarted = false;
    public static boolean timer = true;
    // Utilities
    private Utilities utils;

    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds
    // Index of current song
    private int currentSongIndex = 0;
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    private ArrayList<HashMap<String,String>> songsList=new ArrayList<HashMap<String, String>>();
    private ArrayList<String> songsListpath=new ArrayList<String>();

    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver broadcastReceiver;
    public static String STR_TITLE = "MainActivity.TITLE";
    public static String STR_DURATION = "MainActivity.DURATION";
    public static String STR_FOR = "MainActivity.FOR";

    AdView mAdView;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    /**
     * Set once in onCreate; every playback button checks it, so no command is sent when the song
     * list is empty.
     */
    boolean empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

         // Ads
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.insertial_ad_unit_id));
        requestNewInterstitial();

        // All player buttons
        btnPlay = findViewById(R.id.btnPlay);
        btnForward = findViewById(R.id.btnForward);
        btnBackward = findViewById(R.id.btnBackward);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnPlaylist = findViewById(R.id.btnPlaylist);
        btnPlaylist1 = findViewById(R.id.imageView6);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnShuffle = findViewById(R.id.btnShuffle);
        songProgressBar = findViewById(R.id.songProgressBar);
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        songTitleLabel = findViewById(R.id.songTitle1);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        songManager = new SongManager();
        utils = new Utilities();
        // Getting all songs list
        songsList = songManager.getsongsList();
        songsListpath = songManager.getabsolutepath();
        // By default play first song


        if (songsList.isEmpty()) {
            Toast.makeText(getBaseContext(), "no song found", Toast.LENGTH_SHORT).show();
            empty=true;
        } else {
            empty=false;
            // Starts the 100 ms refresh loop for labels and progress bar.
            updateProgressBar();
            if(songStarted==false) {
                // When first time user is playing any song
                playSong(currentSongIndex);
                songStarted = true;
            }

         /* Receiving intent from service for sending and receiving data back and forth*/

            songTitleLabel.setText(Song_Title);

            // The receiver is only registered when songs exist, because without songs the service
            // has nothing to report.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(STR_TITLE)) {
                        Song_Title = intent.getStringExtra("title");
                        songTitleLabel.setText(Song_Title);
                    }
                    if (intent.getAction().equals(STR_DURATION)) {
                        // Arrives after each new song is prepared. The offset and position go back
                        // to zero and the timer is rebuilt for the new length.
                        totalDuration1 = intent.getExtras().getLong("total", 0);
                        currentDuration1 = 0;
                        duration = totalDuration1;
                        timer = false;
                        positionOffset = 0;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        startTimer();
                        countDownTimer.start();
                        updateProgressBar();
                    }

                    if (intent.getAction().equals(STR_FOR)) {
                        // Arrives after a 5 s skip and carries the new position in ms. It becomes
                        // the offset and the timer is rebuilt, so its elapsed time counts from
                        // zero again. While paused it shows the new position and waits for play.
                        positionOffset = intent.getExtras().getInt("forw", 0);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            startTimer();
                            if (isplaying) {
                                countDownTimer.start();
                            } else {
                                countDownTimer.cancel();
                                currentDuration1 = positionOffset;
                            }
                        }
                        updateProgressBar();
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(STR_TITLE);
            filter.addAction(STR_DURATION);
            filter.addAction(STR_FOR);
            // Only these three actions from the service reach this receiver.
            mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
        }


     //  Event Handling for buttons

            /**
             * Play button click event
             * plays a song and changes button to pause image
             * pauses a song and changes button to play image
             * */
            btnPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // check for already playing

                    if(!empty){
                    if (isplaying) {
                            //Sending a broadcast immediately
                            Intent intent = new Intent(playservice.STR_PAUSE);
                            LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                // CountDownTimer.start() always runs again from the full duration,
                                // so saving the last position as the offset is what lets a later
                                // start resume from the pause point.
                                positionOffset = tickPosition;
                            }

                            // Changing button image to play button
                            btnPlay.setImageResource(R.drawable.play);
                            isplaying = false;
                        } else {

                        Intent intent = new Intent(playservice.STR_PLAY);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                        c = true;
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                        isplaying = true;
                        songStarted = isplaying;
                            btnPlay.setImageResource(R.drawable.stop3);
                    }
                   }}
            });

            /**
             * Forward button click event
             * Forwards song specified seconds
             * */
            btnForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!empty) {
                        Intent intent = new Intent(playservice.STR_NEXT);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                        // The timer is stopped here; the service answers with STR_FOR, whose
                        // handler restarts it at the new position while playing.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                }
            });

            /**
             * Backward button click event
             * Backward song to specified seconds
             * */
            btnBackward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!empty) {
                        Intent intent = new Intent(playservice.STR_PREV);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                    }
                }
            });

            /**
             * Next button click event
             * Asks the service to play the next song
             * */
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!empty) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        btnPlay.setImageResource(R.drawable.stop3);
                        isplaying = true;

                        // Cleared so the old song's offset is not added to the next song's time.
                        // STR_DURATION clears it again.
                        positionOffset = 0;
                        Intent intent = new Intent(playservice.STR_PLAYNEXT);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                    }
                }
            });

        /**
         * Back button click event
         * Asks the service to play the previous song
         * */
       btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!empty) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    btnPlay.setImageResource(R.drawable.stop3);
                    isplaying = true;
                    positionOffset = 0;
                    Intent intent = new Intent(playservice.STR_PLAYPREV);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                }
            }
        });

        /**
         * Button Click event for Repeat button
         * Enables repeat flag to true
         * */
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches send the same action because the service toggles its own flag. The
                // two flags stay in step only while every toggle goes through this button.
                if (isRepeat) {
                    isRepeat = false;
                    Intent intent = new Intent(playservice.STR_REPEAT);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                    btnRepeat.setImageResource(R.drawable.repeat1);
                } else {
                    // make repeat to true
                    isRepeat = true;
                    // make shuffle to false
                    isShuffle = false;
                    // Repeat and shuffle exclude each other here and in the service.
                    Intent intent = new Intent(playservice.STR_REPEAT);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                    btnShuffle.setImageResource(R.drawable.shuffle1);
                }
            }
        });


        /**
         * Button Click event for Shuffle button
         * Enables shuffle flag to true
         * */
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShuffle) {
                    isShuffle = false;
                    btnShuffle.setImageResource(R.drawable.shuffle1);
                    Intent intent = new Intent(playservice.STR_SHUFFLE);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                } else {
                    // make shuffle to true
                    isShuffle = true;
                    // make repeat to false
                    isRepeat = false;
                    Intent intent = new Intent(playservice.STR_SHUFFLE);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                    btnRepeat.setImageResource(R.drawable.repeat1);
                }
            }
        });


        // This button only shows or loads an interstitial. The playlist opens from btnPlaylist1.
        btnPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }
                else
                {
                    requestNewInterstitial();
                }
            }
        });

        btnPlaylist1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PlayList.class);
                // PlayList has to finish with result code 100 and an int extra "songIndex";
                // onActivityResult checks the result code, not this request code.
                startActivityForResult(i, 100);
           }
        });
    }

    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Receiving song index from playlist view
     * and play the song
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 100){
            currentSongIndex = data.getExtras().getInt("songIndex");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            playSong(currentSongIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // The refresh loop and the receiver would keep this screen alive and updating.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * The service is started with the index and does the real playback. Title and duration come
     * back by broadcast. When an interstitial is loaded it is shown on every song start; otherwise
     * a load is requested for a later call.
     */
    public void playSong(int songIndex){
        // Play song
        try {
            Intent serviceIntent = new Intent(MainActivity.this, playservice.class);
            serviceIntent.putExtra("songindex", songIndex);
            startService(serviceIntent);

            isplaying = true;
            songStarted = isplaying;

            btnPlay.setImageResource(R.drawable.stop3);

            // Changing Button Image to pause image
            songProgressBar.setProgress(0);
            // The bar runs from 0 to 100 and holds the percentage from getProgressPercentage.
            songProgressBar.setMax(100);
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
            else
            {
                requestNewInterstitial();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private static void  startTimer() {
        // Counts down the whole song in 1000 ms ticks. The displayed position is the elapsed time
        // plus positionOffset. The timer starts at once.
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long mills) {
                // Example: duration 200000, offset 60000, tick at mills 190000 gives 200000 -
                // 190000 + 60000 = 70000 ms.
                currentDuration1 = duration - mills + positionOffset;
                tickPosition = currentDuration1;
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();

    }


    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // The first run comes after 100 ms; after that the runnable reposts itself every 100 ms.
        // Removing it first keeps one loop however often this is called.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Runnable that refreshes the labels and progress bar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // Displaying Total Duration time
            songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration1));
            // Displaying time completed playing
            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration1));
            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration1, totalDuration1);
            Log.d("Progress", ""+progress);
            songProgressBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     * */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     * */
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stops the refresh loop so it cannot move the thumb before the seek is applied.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Milliseconds fit in an int for any length under about 24 days.
        int totalDuration = (int) totalDuration1;
        // Turns the bar's 0–100 value back into a millisecond position, which the service hands to
        // MediaPlayer.seekTo.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        // The seek point becomes the offset so the rebuilt timer shows time from there.
        positionOffset = currentPosition;
        currentDuration1 = currentPosition;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Send a broadcast immediately
        Intent intent = new Intent(playservice.STR_SEEK);
        intent.putExtra("moveto", currentPosition);
        LocalBroadcastManager.getInstance(seekBar.getContext()).sendBroadcast(intent);

        // The timer restarts only while playing, so a paused display stays frozen at the new
        // position.
        if(isplaying==true && countDownTimer != null){
            countDownTimer.start();
        }
        updateProgressBar();
    }
}
