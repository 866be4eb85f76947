/*
 * Full-screen video player built on LibVLC that plays the URL passed in the launching intent, with
 * optional SRT-style subtitles fetched through Volley. onResume() reads the subtitle flag and the
 * intent extras, then either downloads and parses the subtitle file first or goes straight to
 * viewChannel(). viewChannel() tears down any previous player and builds a new LibVLC, MediaPlayer
 * and video output on the surface. Player events come back through PlayerEventListener, which
 * updates the play button, seek bar, time label and subtitle text, while onNewLayout() and the
 * options menu feed setSize() to fit the surface to the chosen aspect ratio. onPause() saves the
 * playback position per MOVIE_ID and releases the player, and the first Playing event seen by a
 * new activity instance restores that position.
 */
package com.dalriza.dragonlive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalroza.dragonlive.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VlcVideoActivity extends Activity implements View.OnClickListener, IVLCVout.Callback {

    public static final String TAG = "VideoActivity";
    public static final String VIDEO_RESOLUTION_PREFERENCES = "VideoResolution";

    Pattern pattern;
    private String subtitleURL;
    /**
     * Parsed cues, set by parseSubtitleFile(). The list stays null if the download fails, which is
     * why the error path also clears isSubsEnabled.
     */
    private List<Subtitle> subtitles;

    private Handler handler = new Handler();
    private Boolean connected = false;
    private FrameLayout root;
    AppConfig appConfig = new AppConfig();

    private TextView txt_channel_name;
    private ImageView img_play;
    private ImageView img_reload;
    private ImageView img_favorite;

    private boolean mHardwareAccelerationError = false;

    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private int mVideoWidth;
    private int mVideoHeight;

    private List<MainCategory> categories;
    private RecyclerView rv_channels;
    private RecyclerView rv_categories;
    private ImageView img_background;

    private List<Channel> channels;
    private ChannelsListAdapter channelsListAdapter;
    private CategoriesListAdapter mCategoriesListAdapter;

    private boolean mPaused;

    /**
     * mResolutionString keeps the "w:h" text for menu checks and storage. mResolution holds its
     * quotient, or null to use the video's own ratio.
     */
    private String mResolutionString;
    private Float mResolution;
    private String videoURL;
    private int current_channel;

    private int current_selected_channel = 0;
    private boolean isMenuVisible = false;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager categorieslinearLayoutManager;
    private int currentCategory = 0;
    private int currentFocusedCategory = 0;
    private int currentMenu = 0;
    int mode = 0;
    private Channel channel;

    private FrameLayout play_pause;
    private FrameLayout forward;
    private FrameLayout backward;

    private ImageView img_play_pause;
    private TextView txt_time;
    private SeekBar seek_bar;
    private ProgressBar videoProgressBar;
    private static final int VideoSizeChanged = -1;

    private MediaPlayer mMediaPlayer;
    protected static final String sp = "[ \\t]*";
    protected static final String nl = "\\n";
    private LinearLayout list_holder;
    private LinearLayout media_controller;
    private boolean isMediaControllerVisible = false;
    private LinearLayout buttons_holder;
    private Button btn_up, btn_down, btn_center;
    private Time time;
    private TextView txt_subtitles;
    /**
     * When set, viewChannel() passes the URL to the String constructor of Media instead of parsing
     * it as a Uri.
     */
    private boolean isRecording = false;
    private boolean isSubsEnabled = false;

    /**
     * Finds a cue whose start time equals the given second by building a probe Subtitle and
     * matching it with Subtitle.equals(). Text therefore changes only at a cue's start second, and
     * because handleEvent() ignores a null result, it stays on screen until the next cue starts.
     */
    private Subtitle getSubtitleByTime(int hour, int minute, int second) {
        Subtitle subtitle = new Subtitle();
        subtitle.startHour = hour;
        subtitle.startMinute = minute;
        subtitle.startSecond = second;
        if (subtitles.contains(subtitle) || subtitles == null) {
            for (Subtitle subx : subtitles) {
                if (subtitle.equals(subx)) {
                    return subx;
                }
            }
        }
        return null;
    }

    /**
     * Downloads the subtitle file and starts playback on either outcome, so the video waits for
     * the subtitles but never depends on them.
     */
    private void getSubtitleFile(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseSubtitleFile(response);
                viewChannel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("SUBTITLES ERROR", "" + error.getMessage());
                // Turning subtitles off keeps handleEvent() from searching a list that was never
                // filled.
                isSubsEnabled = false;
                viewChannel();
            }
        });
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Expects blocks separated by CRLF blank lines, each made of an index line, a "HH:MM:SS,mmm
     * --> HH:MM:SS,mmm" line and a text line. Only the first text line of a block is kept, and
     * milliseconds are dropped. For example, "00:01:05,200 --> 00:01:07,000" gives a start of
     * 0:1:5 and an end of 0:1:7.
     */
    private void parseSubtitleFile(String str) {
        Log.i("SUBTITLES", str);
        subtitles = new ArrayList<Subtitle>();
        String[] parts = str.split("\r\n\r\n");
        for (int i = 0; i < parts.length; i++)
            Log.i("PART:", parts[i]);
        subtitles = new ArrayList<Subtitle>();
        // A malformed block, such as one with too few lines or non-numeric fields, is logged and
        // skipped without stopping the rest of the file.
        for (int i = 0; i < parts.length; i++) {
            try {
                Subtitle sub = new Subtitle();
                String[] part = parts[i].split("\r\n");
                sub.index = Integer.parseInt(part[0]);
                String[] times = part[1].split("-->");
                sub.startHour = Integer.parseInt(times[0].trim().substring(0, 2));
                sub.startMinute = Integer.parseInt(times[0].trim().substring(3, 5));
                sub.startSecond = Integer.parseInt(times[0].trim().substring(6, 8));
                sub.endHour = Integer.parseInt(times[1].trim().substring(0, 2));
                sub.endMinute = Integer.parseInt(times[1].trim().substring(3, 5));
                sub.endSecond = Integer.parseInt(times[1].trim().substring(6, 8));
                sub.text = part[2].trim();
                subtitles.add(sub);
            } catch (Exception e) {
                Log.i("Parse Error", "" + e.getMessage());
            }
        }
    }

    /**
     * Turns player events into UI updates. It reads the enclosing activity's fields directly and
     * uses the weak reference only to finish the activity when the media ends.
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference<VlcVideoActivity> activityRef;
        /**
         * Lives as long as the listener, which is shared by every player this activity builds. The
         * saved position is therefore restored once per activity instance, not after each rebuild
         * in onResume().
         */
        private boolean isFirstPlay = true;

        public PlayerEventListener(VlcVideoActivity activity) {
            activityRef = new WeakReference<VlcVideoActivity>(activity);
        }

        @Override
        public void onEvent(VLCEvent event) {
            handleEvent((MediaPlayer.Event) event);
        }

        public void handleEvent(MediaPlayer.Event event) {
            VlcVideoActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    videoProgressBar.setVisibility(View.GONE);
                    img_play_pause.setBackgroundResource(R.drawable.pause_button);
                    // The duration and the TimeChanged progress are both in milliseconds, so seek
                    // bar progress can be passed straight to setTime() when a drag ends.
                    seek_bar.setMax((int) mMediaPlayer.getMedia().getDuration());
                    if (isFirstPlay) {
                        isFirstPlay = false;
                        // resume from the position saved in onPause()
                        mMediaPlayer.setPosition(getSharedPreferences("pref", Context.MODE_APPEND).getFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), 0));
                    }
                    break;

                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    img_play_pause.setImageResource(android.R.color.transparent);
                    img_play_pause.setBackgroundResource(R.drawable.play_button);
                    break;
                // finish() leads to onPause(), which saves the position and releases the player.
                case MediaPlayer.Event.EndReached:
                    activity.finish();
                    break;
                // Splits the millisecond time into h:m:s without zero padding. For example,
                // 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, shown as "1:2:5".
                // Times up to and including 1000 ms leave "0:0:0".
                case MediaPlayer.Event.TimeChanged:
                    seek_bar.setProgress((int) mMediaPlayer.getTime());
                    long currentTime = mMediaPlayer.getTime();
                    long hours = 0;
                    long minutes = 0;
                    long seconds = 0;
                    String elapsedTime = "0:0:0";
                    if (currentTime > 1000) {
                        seconds = (currentTime / 1000);
                        if (seconds > 59) {
                            minutes = seconds / 60;
                            seconds -= (minutes * 60);
                            if (minutes > 59) {
                                hours = minutes / 60;
                                minutes -= (hours * 60);
                                elapsedTime = hours + ":" + minutes + ":" + seconds;
                            } else {
                                elapsedTime = "0:" + minutes + ":" + seconds;
                            }
                        } else {
                            elapsedTime = "0:0:" + seconds;
                        }
                    }
                    // The lookup key is the h:m:s computed above, so any time up to one second
                    // looks for a cue starting at 0:0:0.
                    if (isSubsEnabled) {
                        Subtitle subtitle = getSubtitleByTime((int) hours, (int) minutes, (int) seconds);
                        if (subtitle != null) {
                            Log.i("Subtitle", "" + subtitle.text);
                            txt_subtitles.setText("" + subtitle.text);
                        }
                    }
                    // The duration is split by plain division. For 5400000 ms: 5400 s, 1 h, 90 -
                    // 60 = 30 min and 5400 - 5400 = 0 s, shown as "1:30:0".
                    long durationSeconds = mMediaPlayer.getMedia().getDuration() / 1000;
                    long durationHours = ((durationSeconds / 60) / 60);
                    long durationMinutes = (durationSeconds / 60) - (durationHours * 60);
                    long durationRestSeconds = durationSeconds - ((durationSeconds / 60) * 60);
                    txt_time.setText(elapsedTime + " / " + durationHours + ":" + durationMinutes + ":" + durationRestSeconds);
                    break;
            }
        }
    }

    /**
     * Created together with the activity and handed to every MediaPlayer that viewChannel()
     * builds.
     */
    private MediaPlayer.EventListener mPlayerListener = new PlayerEventListener(this);

    /**
     * Uses the same build order as viewChannel(), but also shows the URL in a toast and keeps the
     * screen on through the surface holder. Any exception during setup becomes an error toast.
     */
    private void playChannel(String video_url) {
        releasePlayer();
        try {
            if (video_url.length() > 0) {
                Toast toast = Toast.makeText(this, video_url, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Create a new media player
            final ArrayList<String> args = new ArrayList<String>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch");
            args.add("-vvv");
            libvlc = new LibVLC(this, args);
            holder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            vout.attachViews();
            Media m = new Media(libvlc, Uri.parse(video_url));
            mMediaPlayer.setMedia(m);
            m.release();
            mMediaPlayer.play();
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * libvlc serves as the flag for an existing player. Teardown runs in reverse of setup: stop
     * playback, unhook the output callback and views, then release the player before the library.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();
        libvlc.release();
        // Nulling it makes later calls return early, such as the call in viewChannel() after
        // onPause() has already released.
        libvlc = null;

        // A zero size makes setSize() return early until onNewLayout() reports the new video's
        // dimensions.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Stores the choice under the channel name, so for a movie (channel null) it only changes the
     * current view. It then reapplies the layout with the last known video size.
     */
    private void setResolution(String resolution) {
        if (channel != null) {
            SharedPreferences prefs = getSharedPreferences(VIDEO_RESOLUTION_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("resolution" + channel.name, resolution);
            editor.apply();
        }
        updateResolution(resolution);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Fits the video inside the window by storing the size and then shrinking whichever dimension
     * would overflow at the chosen ratio. Example: a 1920x1080 window with a 4:3 ratio has
     * screenAR 1.78, which is not below 1.33, so w becomes 1080 * 1.333 = 1440 and the surface is
     * laid out at 1440x1080.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Covers unknown or zero sizes, such as after releasePlayer() resets them.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if (holder == null || mSurface == null)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // swap the values when they don't match the orientation
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // a ratio chosen in the menu replaces the video's own
        float videoAR = mResolution != null ? mResolution : (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // A screen narrower than the video keeps the full width and reduces the height. Otherwise
        // the height is kept and the width shrinks.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // Only the view size changes here. The buffer stays at the video's own size set above, so
        // the view does the scaling.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Parses "w:h" into a float ratio; for example, "16:10" gives 1.6. Null restores the video's
     * own ratio in setSize(). The string needs a colon between two numbers, which the menu values
     * all have.
     */
    private void updateResolution(String resolution) {
        if (resolution == null)
            mResolution = null;
        else {
            String[] resNums = resolution.split(":");
            mResolution = Float.valueOf(resNums[0]) / Float.valueOf(resNums[1]);
        }
        mResolutionString = resolution;
    }


    /**
     * Rebuilds the player from scratch for videoURL. It releases any current player, creates
     * LibVLC with OpenSL ES audio output, audio time stretching and verbose logging, attaches the
     * output to the surface and starts playback. When offline, it instead shows a notice in the
     * channel-name label for two seconds.
     */
    private void viewChannel() {
        if (DragonLiveApp.isNetworkAvailable()) {
            String video_url = this.videoURL;
            releasePlayer();
            try {
                // fails early on a missing URL
                video_url.length();
                // Create a new media player
                final ArrayList<String> args = new ArrayList<String>();
                args.add("--aout=opensles");
                args.add("--audio-time-stretch");
                args.add("-vvv");
                libvlc = new LibVLC(this, args);
                // The same value is passed as both the application name and the HTTP user agent.
                libvlc.setUserAgent(ActivationInfo.getInstance().userAgent, ActivationInfo.getInstance().userAgent);
                mMediaPlayer = new MediaPlayer(libvlc);
                mMediaPlayer.setEventListener(mPlayerListener);
                Media m;
                // Must follow onResume() setting isRecording, because the flag decides how the
                // Media is built.
                if (isRecording) {
                    m = new Media(libvlc, video_url);
                } else {
                    m = new Media(libvlc, Uri.parse(video_url));
                }
                final IVLCVout vout = mMediaPlayer.getVLCVout();
                vout.setVideoView(mSurface);
                vout.addCallback(this);
                vout.attachViews();
                mMediaPlayer.setMedia(m);
                m.release();
                mMediaPlayer.play();
            } catch (Exception e) {
                Log.i("Error", "" + e.getMessage());
                Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
            }
        } else {
            txt_channel_name.setText("You are offline");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txt_channel_name.setText("");
                }
            }, 2000);
        }
    }

    /**
     * Shared click handler. Reload rebuilds playback from the same URL. The favorite button
     * toggles the channel in the database and swaps its icon, and does nothing for movies, where
     * channel is null.
     */
    @Override
    public void onClick(View view) {
        if (view == img_play) {

        } else if (view == img_reload) {
            viewChannel();
        } else if (view == img_favorite) {
            if (channel != null) {
                if (!DragonLiveApp.database.isFavorite(channel.id)) {
                    Log.i("insert favorite", "" + DragonLiveApp.database.addFavorite(channel.id));
                    Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                    img_favorite.setImageResource(R.drawable.ic_favorite_2);
                } else {
                    DragonLiveApp.database.removeFavorite(channel.id);
                    Toast.makeText(this, R.string.removed_to_favorites, Toast.LENGTH_LONG).show();
                    img_favorite.setImageResource(R.drawable.ic_favorites);
                }
            }
        } else if (view == root) {

        } else if (view == mSurface) {
            // Tapping the video shows or hides the media controller bar, with
            // isMediaControllerVisible tracking which.
            if (isMediaControllerVisible) {
                media_controller.setVisibility(View.GONE);
                isMediaControllerVisible = false;
            } else {
                media_controller.setVisibility(View.VISIBLE);
                isMediaControllerVisible = true;
            }
        } else if (view == backward) {
            // Rewind and forward jump by one minute (60000 ms). The hardware media keys reach this
            // code through performClick() in onKeyUp().
            mMediaPlayer.setTime(mMediaPlayer.getTime() - 60000);
        } else if (view == forward) {
            mMediaPlayer.setTime(mMediaPlayer.getTime() + 60000);
        }
    }

    /**
     * Only binds views and their listeners. Playback starts later in onResume(), once the intent
     * extras have been read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_vlc);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        connected = DragonLiveApp.isNetworkAvailable();

        txt_channel_name = findViewById(R.id.txt_channel_name);
        img_favorite = findViewById(R.id.img_favorite);
        img_favorite.setOnClickListener(this);
        img_reload = findViewById(R.id.img_reload);
        img_reload.setOnClickListener(this);
        // null for a movie; a channel brings back the ratio stored for it
        channel = DragonLiveApp.database.getChannel(getIntent().getIntExtra("CHANNEL_ID", -1));
        if (channel != null)
            updateResolution(getSharedPreferences(VIDEO_RESOLUTION_PREFERENCES, Context.MODE_PRIVATE).getString("resolution" + channel.name, null));

        root = findViewById(R.id.root);
        root.setOnClickListener(this);
        mSurface = findViewById(R.id.surface);
        mSurface.setOnClickListener(this);
        holder = mSurface.getHolder();

        videoProgressBar = findViewById(R.id.videoProgressBar);

        play_pause = findViewById(R.id.play_pause);

        backward = findViewById(R.id.backward);
        backward.setOnClickListener(this);
        forward = findViewById(R.id.forward);
        forward.setOnClickListener(this);

        img_play_pause = findViewById(R.id.img_play_pause);
        // Toggles based on the player's actual state. The button image is updated by the Playing
        // and Paused events, not here.
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.play();
                }
            }
        });

        txt_subtitles = findViewById(R.id.txt_subtitles);
        txt_time = findViewById(R.id.txt_time);
        txt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setTime(8000);
            }
        });
        seek_bar = findViewById(R.id.seek_bar);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMediaPlayer.setTime(seekBar.getProgress());
                Log.i("Progressss", seek_bar.getProgress() + "");
            }
        });

        media_controller = findViewById(R.id.media_controller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
    }

    /**
     * Consumes every key release by returning true. Back finishes the activity, and the media keys
     * replay the on-screen buttons' clicks so both paths share one handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                play_pause.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                backward.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                forward.performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Called by the video output when the decoded size becomes known or changes. A report with a
     * zero dimension is ignored, so the last good size is kept.
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Each ratio entry maps to a string for setResolution(). The default entry passes null to
     * return to the video's own ratio.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.resolution_default:
                setResolution(null);
                break;
            case R.id.resolution_16_10:
                setResolution("16:10");
                break;
            case R.id.resolution_16_9:
                setResolution("16:9");
                break;
            case R.id.resolution_17_9:
                setResolution("17:9");
                break;
            case R.id.resolution_3_2:
                setResolution("3:2");
                break;
            case R.id.resolution_4_3:
                setResolution("4:3");
                break;
            case R.id.resolution_5_4:
                setResolution("5:4");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Saves the position as a fraction from getPosition() under "lsp_" plus MOVIE_ID (0 when
     * absent), then releases the player. Any exception inside the try, for example from a player
     * that was never created, is swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.i("-id", getIntent().getIntExtra("MOVIE_ID", 0) + "_");
            SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_APPEND).edit();
            editor.putFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), mMediaPlayer.getPosition());
            editor.apply();
            releasePlayer();
        } catch (Exception e) {
        }
    }

    /**
     * Checks the menu item that matches mResolutionString. A stored ratio that is not in the list
     * leaves every item unchecked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int resId;
        if (mResolution == null)
            resId = R.id.resolution_default;
        else if (mResolutionString.equals("3:2"))
            resId = R.id.resolution_3_2;
        else if (mResolutionString.equals("4:3"))
            resId = R.id.resolution_4_3;
        else if (mResolutionString.equals("5:4"))
            resId = R.id.resolution_5_4;
        else if (mResolutionString.equals("16:9"))
            resId = R.id.resolution_16_9;
        else if (mResolutionString.equals("16:10"))
            resId = R.id.resolution_16_10;
        else if (mResolutionString.equals("17:9"))
            resId = R.id.resolution_17_9;
        else
            return true;
        menu.findItem(resId).setChecked(true);
        return true;
    }

    /**
     * Any non-blank ENABLE_SUBTITLES value other than "FALSE" enables subtitles, compared
     * case-sensitively. Playback then starts, after the subtitle download when subtitles are
     * enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String enableSubtitles = DragonLiveApp.database.getMetaValue("ENABLE_SUBTITLES");
        enableSubtitles = enableSubtitles.trim();
        if (enableSubtitles.length() != 0 && !enableSubtitles.equals("FALSE") ) {
            isSubsEnabled = true;
        } else {
            isSubsEnabled = false;
        }

        // must be known before viewChannel() picks the media source
        if (getIntent().getIntExtra("IS_RECORDING", 0) == 1) {
            // Set here and never cleared, so the flag stays on for the rest of the activity's
            // life.
            isRecording = true;
        }

        // Read on every resume, so each rebuild plays the launching intent's URL.
        videoURL = getIntent().getStringExtra("MOVIE_URL");
        if (isSubsEnabled) {
            subtitleURL = getIntent().getStringExtra("SUBTITLE_URL");
            Log.i("SUBTITLE", "" + subtitleURL);
            getSubtitleFile(subtitleURL);
        } else {
            viewChannel();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

}
