/*
 * Plays one episode from a list of related episodes full screen in landscape with ExoPlayer, and
 * moves through that list on next/previous, at the end of an episode, or from a bottom-sheet
 * picker. The launching Intent supplies the list, the current index and an optional start time. A
 * player is built when the screen becomes visible and released when it leaves; position, window
 * and play state are carried across in fields and in the saved-instance Bundle. While a player
 * exists, a Handler tick every SECONDS_PER_TICK seconds posts the position to the API, copies the
 * state into GlobalVariables and charges trial time once the subscription check has reported a new
 * trial.
 */
package com.callavio.premiereapp.Views;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.ArcView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.callavio.premiereapp.Interfaces.IRemainMinutes;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.CheckSubscriptionResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.DoubleClickListener;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Utils.TrialManager;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Of the MediaController.MediaPlayerControl overrides, getDuration and getCurrentPosition read the
 * ExoPlayer, and the double-tap seek handlers do their arithmetic with them; the remaining
 * overrides return fixed values or only log.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaController.MediaPlayerControl {
    private PlayerView playerView;
    private ProgressBar progressBar;
    /**
     * Holds the double-tap zones; it is hidden whenever the player controller is shown and shown
     * again when the controller hides.
     */
    private LinearLayout touch_view_wrapper;
    private View touch_view_middle, touch_view_middle_c;
    private ArcView touch_view_ff, touch_view_rewind;
    private ArcView touch_view_ff_c, touch_view_rewind_c;
    private TextView txt_ff, txt_rewind;
    private TextView txt_ff_c, txt_rewind_c;
    private TextView episodeName;
    private ImageButton closed_layout, inactive_closed_layout;
    private ImageButton cross_video_icon;
    private ImageButton overlay_layout;
    private ImageButton btn_pause, btn_play;
    private ImageButton btn_fit_height, btn_fit_screen;
    private ImageButton btn_next, btn_previous;

    /**
     * Null between releasePlayer and the next playCurrentEpisode, which is why the getters,
     * pausePlayer, startPlayer and updateStartPosition check it first.
     */
    private SimpleExoPlayer player;
    /**
     * Play-when-ready value given to each newly built player; releasePlayer copies it from the
     * outgoing player, so an episode paused before the screen left comes back paused.
     */
    private boolean shouldAutoPlay = true;
    /**
     * Trial time is charged only while isCheckedTrial is true and isOutOfTrial is false, which
     * happens only after a successful subscription check that returned status "new".
     */
    private boolean isOutOfTrial = false;
    private boolean isCheckedTrial = false;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Bundle keys under which onSaveInstanceState stores the resume point and onCreate reads it
     * back.
     */
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PLAY_WHEN_READY = "play_when_ready";

    /**
     * One meter is shared by the data source factory and every player built, so bytes measured
     * while downloading feed the adaptive track selection.
     */
    private BandwidthMeter bandwidthMeter;
    private HorizontalAdapter horizontalAdapter;
    private Dialog mBottomSheetDialog;
    /**
     * Runs the progress ticks and the ripple timeouts; being a field, it is bound to the thread
     * that constructs the activity.
     */
    private Handler handler = new Handler();

    private Episode currentEpisode;
    private boolean playWhenReady = true;
    /**
     * Resume point for the next player: window index and position in milliseconds, filled from the
     * Bundle, the "start" extra, or updateStartPosition.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0;

    /**
     * Index into relatedEpisodes of the episode now playing; next/previous move it and the
     * bottom-sheet pick recomputes it with getEpisodeIndex.
     */
    private int currentEpisodeIndex = 0;
    private List<Episode> relatedEpisodes = new ArrayList<>();
    private String series_slug = "";
    /**
     * Serves both as the tick period (times 1000 gives 20000 ms between ticks) and as the number
     * of seconds charged to the trial on each tick after the first.
     */
    private static final int SECONDS_PER_TICK = 20;
    /**
     * Caption state that playCurrentEpisode re-applies to every new player, so captions stay on or
     * off across episode changes.
     */
    private boolean showSubTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        View decorView = getWindow().getDecorView();
        // Hide the status and navigation bars.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        // A fresh start plays from 0 in window 0; a recreated activity restores what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            playWhenReady = true;
            currentWindow = 0;
            playbackPosition = 0;
        } else {
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY);
            currentWindow = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
        }
        // The meter is cast to TransferListener so the factory reports every transfer to it; it
        // must exist before playCurrentEpisode hands it to the player builder.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(
                VideoPlayerActivity.this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        // getInitialData must run first: initDialog hands relatedEpisodes to the adapter, and the
        // players built later read currentEpisode.
        getInitialData();
        initUI();
        initDialog();
        checkSubscription();
    }

    /**
     * Closes the screen when the "playerData" extra is missing or deserializes to null; otherwise
     * copies the episode list, index, current episode and slug into fields.
     */
    private void getInitialData() {
        Intent intent = getIntent();
        if (intent.hasExtra("playerData")) {
            PlayerData data = (PlayerData) intent.getSerializableExtra("playerData");
            if (data == null) {
                finish();
            } else {
                currentEpisode = data.currentEpisode;
                currentEpisodeIndex = data.currentEpisodeIndex;
                relatedEpisodes = data.relatedEpisodes;
                series_slug = data.series_slug;
                if (intent.hasExtra("start")) {
                    String from = intent.getStringExtra("start");
                    if (from != null) {
                        // The "start" extra is read as whole milliseconds and overrides the 0 set
                        // in onCreate; a non-numeric string makes parseLong throw.
                        playbackPosition = Long.parseLong(from);
                    }
                }
            }
        } else {
            finish();
        }
    }

    private void initUI() {
        episodeName = findViewById(R.id.episode_name);
        closed_layout = findViewById(R.id.closed_layout);
        inactive_closed_layout = findViewById(R.id.inactive_closed_layout);
        cross_video_icon = findViewById(R.id.cross_video_icon);
        overlay_layout = findViewById(R.id.overlay_layout);
        btn_pause = findViewById(R.id.btn_pause);
        btn_play = findViewById(R.id.btn_play);
        btn_fit_height = findViewById(R.id.btn_fit_height);
        btn_fit_screen = findViewById(R.id.btn_fit_screen);
        btn_next = findViewById(R.id.btn_next);
        btn_previous = findViewById(R.id.btn_previous);

        touch_view_ff_c = findViewById(R.id.touch_view_ff_c);
        touch_view_rewind_c = findViewById(R.id.touch_view_rewind_c);
        touch_view_middle_c = findViewById(R.id.touch_view_middle_c);
        txt_ff_c = findViewById(R.id.txt_ff_c);
        txt_rewind_c = findViewById(R.id.txt_rewind_c);

        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progress_bar);
        touch_view_wrapper = findViewById(R.id.touch_view_wrapper);
        touch_view_ff = findViewById(R.id.touch_view_ff);
        touch_view_rewind = findViewById(R.id.touch_view_rewind);
        touch_view_middle = findViewById(R.id.touch_view_middle);
        txt_ff = findViewById(R.id.txt_ff);
        txt_rewind = findViewById(R.id.txt_rewind);

        // Keeps the double-tap zones and the controller mutually exclusive, so taps land on the
        // zones only while the controller is hidden.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    touch_view_wrapper.setVisibility(View.GONE);
                } else {
                    touch_view_wrapper.setVisibility(View.VISIBLE);
                }
            }
        });

        RippleBackground rewind_bg = findViewById(R.id.touch_view_rewind_bg);
        RippleBackground ff_bg = findViewById(R.id.touch_view_ff_bg);
        // Double tap jumps 10000 ms ahead but never past the end. Example: duration 600000,
        // position 595000; 605000 exceeds the duration, so it seeks to 600000. A single tap opens
        // the controller.
        touch_view_ff.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                // The ripple is not restarted while a previous one is still running, but the seek
                // below still applies on every double tap.
                if (!ff_bg.isRippleAnimationRunning()) {
                    startRipple(ff_bg, txt_ff);
                }
                if (getDuration() < getCurrentPosition() + 10000) {
                    player.seekTo(getDuration());
                } else {
                    player.seekTo(getCurrentPosition() + 10000);
                }
            }

            @Override
            public void onSingleClick() {
                playerView.showController();
            }
        });

        // Double tap steps back 10000 ms, stopping at 0. Example: position 4000 is under 10000, so
        // it seeks to 0; position 25000 seeks to 15000.
        touch_view_rewind.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                if (!rewind_bg.isRippleAnimationRunning()) {
                    startRipple(rewind_bg, txt_rewind);
                }
                if (getCurrentPosition() < 10000) {
                    player.seekTo(0);
                } else {
                    player.seekTo(getCurrentPosition() - 10000);
                }
            }

            @Override
            public void onSingleClick() {
                playerView.showController();
            }
        });

        // A second set of seek zones with the same double-tap seeks; a single tap on these hides
        // the controller instead of showing it.
        RippleBackground rewind_bg_c = findViewById(R.id.touch_view_rewind_bg_c);
        RippleBackground ff_bg_c = findViewById(R.id.touch_view_ff_bg_c);
        touch_view_ff_c.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                if (!ff_bg_c.isRippleAnimationRunning()) {
                    startRipple(ff_bg_c, txt_ff_c);
                }
                if (getDuration() < getCurrentPosition() + 10000) {
                    player.seekTo(getDuration());
                } else {
                    player.seekTo(getCurrentPosition() + 10000);
                }
            }

            @Override
            public void onSingleClick() {
                playerView.hideController();
            }
        });

        touch_view_rewind_c.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                if (!rewind_bg_c.isRippleAnimationRunning()) {
                    startRipple(rewind_bg_c, txt_rewind_c);
                }
                if (getCurrentPosition() < 10000) {
                    player.seekTo(0);
                } else {
                    player.seekTo(getCurrentPosition() - 10000);
                }
            }

            @Override
            public void onSingleClick() {
                playerView.hideController();
            }
        });

        // All remaining buttons share one listener that dispatches on view id; the bottom-sheet
        // adapter receives the same listener.
        touch_view_middle.setOnClickListener(onClickListener);
        touch_view_middle_c.setOnClickListener(onClickListener);
        inactive_closed_layout.setOnClickListener(onClickListener);
        closed_layout.setOnClickListener(onClickListener);
        overlay_layout.setOnClickListener(onClickListener);
        cross_video_icon.setOnClickListener(onClickListener);
        btn_pause.setOnClickListener(onClickListener);
        btn_play.setOnClickListener(onClickListener);
        btn_fit_screen.setOnClickListener(onClickListener);
        btn_fit_height.setOnClickListener(onClickListener);
        btn_next.setOnClickListener(onClickListener);
        btn_previous.setOnClickListener(onClickListener);

        // The player screen is fixed to landscape and stays full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the ripple and its label for 1000 ms, then hides both from a delayed task on the
     * shared handler.
     */
    private void startRipple(RippleBackground view, TextView txt) {
        view.startRippleAnimation();
        txt.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.stopRippleAnimation();
                txt.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Builds the episode picker once: a full-size centered dialog with a horizontal list of
     * relatedEpisodes.
     */
    private void initDialog() {
        View view = getLayoutInflater().inflate(R.layout.video_player_bottom_sheet, null);
        final LinearLayout cross_back_icon = view.findViewById(R.id.cross_back_bottom_icon);
        RecyclerView recyclerView = view.findViewById(R.id.video_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);

        // The adapter keeps the list passed here, so it must already hold the episodes loaded by
        // getInitialData.
        horizontalAdapter = new HorizontalAdapter(VideoPlayerActivity.this, relatedEpisodes, onClickListener);
        recyclerView.setAdapter(horizontalAdapter);
        // Closing the picker resumes playback of the current player.
        cross_back_icon.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                mBottomSheetDialog.dismiss();
                startPlayer();
            }
        });
    }

    /**
     * Decides whether trial time is tracked. Status "new" marks the trial active and logs 0
     * seconds to fetch the remaining minutes at once; "expired" opens SubscriptionExpiredActivity
     * and closes the player; any other status, or a failed call, turns trial tracking off.
     */
    private void checkSubscription() {
        ApiUtils.checkSubscription(VideoPlayerActivity.this, new Notify() {
            @Override
            public void onSuccess(boolean isCached, Object response) {
                CheckSubscriptionResponse subscriptionResponse = (CheckSubscriptionResponse) response;
                // An error response leaves isCheckedTrial false, so logTrialTime charges nothing
                // for the rest of this screen.
                if (!subscriptionResponse.error) {
                    isCheckedTrial = true;
                    if (subscriptionResponse.data.status.equals("new")) {
                        isOutOfTrial = false;
                        logTrialTime(0);
                    } else if (subscriptionResponse.data.status.equals("expired")) {
                        Intent intent = new Intent(VideoPlayerActivity.this, SubscriptionExpiredActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        isOutOfTrial = true;
                    }
                }
            }

            @Override
            public void onFail() {
                isOutOfTrial = true;
            }
        });
    }

    /**
     * Reads the live player's position first so the Bundle holds where playback is now, not where
     * it last started.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        updateStartPosition();
        outState.putBoolean(KEY_PLAY_WHEN_READY, this.playWhenReady);
        outState.putInt(KEY_WINDOW, this.currentWindow);
        outState.putLong(KEY_POSITION, this.playbackPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 on, the player is built in onStart and released in onStop; up to API 23 that
        // happens in onResume and onPause instead.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            playCurrentEpisode(String.valueOf(playbackPosition));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24+ onStart has already built a player, so the null check stops a second one from
        // being built here.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            playCurrentEpisode(String.valueOf(playbackPosition));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
            // Stops the tick chain so no progress is posted and no trial time charged while the
            // screen is away.
            handler.removeCallbacks(updateProgressAction);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
            // Stops trial and progress ticks while not visible, as the pre-24 path in onPause
            // does.
            handler.removeCallbacks(updateProgressAction);
        }
    }

    /**
     * Tick body: each run posts progress, charges trial time and schedules the next run.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress(false);
        }
    };

    @Override
    public int getMaxNumPictureInPictureActions() {
        return super.getMaxNumPictureInPictureActions();
    }

    /**
     * Order per tick: send the position to the API, copy the state into GlobalVariables, charge
     * SECONDS_PER_TICK seconds unless this is the first call, then schedule the next run. Example:
     * after three ticks following the first, 60 seconds have been charged.
     */
    private void updateProgress(boolean isFirstTime) {
        long position = player == null ? 0 : player.getCurrentPosition();
        Log.e("seek position", "" + position);
        updateApiOnRegularInterval(position);
        saveCurrentPlayerStatus();
        if (!isFirstTime) {
            logTrialTime(SECONDS_PER_TICK);
        }
        handler.postDelayed(updateProgressAction, SECONDS_PER_TICK * 1000);
    }

    /**
     * Sends series id, episode id, current position in milliseconds and is_watched=true; both
     * callbacks are empty, so a failed send is simply followed by the next tick's send.
     */
    private void updateApiOnRegularInterval(long seekPosition) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("series_id", currentEpisode.series_id);
        jsonParams.put("episode_id", currentEpisode.id);
        jsonParams.put("current_time", seekPosition);
        jsonParams.put("is_watched", true);

        ApiUtils.saveCurrentTime(jsonParams, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object response) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Acts only during an active, checked trial. TrialManager reports the minutes left; under one
     * minute the subscription screen opens for result, and onActivityResult handles its answer
     * under request code 102.
     */
    private void logTrialTime(int seconds) {
        if (isCheckedTrial && !isOutOfTrial) {
            TrialManager.logTrialTime(VideoPlayerActivity.this, seconds, new IRemainMinutes() {
                public void remainMinutes(int minutes) {
                    if (minutes < 1) {
                        Intent intent = new Intent(VideoPlayerActivity.this, SubscriptionActivity.class);
                        startActivityForResult(intent, 102);
                    }
                }
            });
        }
    }

    /**
     * Replaces the static GlobalVariables player data and position on every tick with the current
     * episode, index, list and position.
     */
    private void saveCurrentPlayerStatus() {
        GlobalVariables.PLAYER_DATA = new PlayerData(currentEpisodeIndex, currentEpisode, relatedEpisodes, series_slug);
        GlobalVariables.PLAYBACK_POSITION = getCurrentPosition();
    }

    /**
     * Linear search by episode id; an episode not found in the list yields index 0.
     */
    private int getEpisodeIndex(Episode episode) {
        for (int j = 0; j < relatedEpisodes.size(); j++) {
            if (relatedEpisodes.get(j).id == episode.id) {
                return j;
            }
        }
        return 0;
    }

    /**
     * Builds a new player each call, so callers release the old one first, as next, previous and
     * the bottom-sheet pick do. A null startPosition means "use the episode's saved time";
     * otherwise it is a position string in milliseconds.
     */
    private void playCurrentEpisode(String startPosition) {
        playerView.requestFocus();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Renderer 2 is the one the caption buttons toggle; it starts disabled here and is set
        // from showSubTitle once the sources exist.
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().setRendererDisabled(2, true).build());
        player = new SimpleExoPlayer.Builder(VideoPlayerActivity.this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);
        player.addListener(new VideoPlayerActivity.PlayerEventListener());
        player.setPlayWhenReady(shouldAutoPlay);
        playerView.setControllerHideOnTouch(true);
        episodeName.setText(currentEpisode.name);

        String video_path = "https://cdn.example/videos/";
        String sub_path = "https://cdn.example/captions/";
        // The video and caption URLs are the fixed prefixes joined with the episode's file names.
        String video = video_path + currentEpisode.video;
        String sub = sub_path + currentEpisode.cc_file;

        Uri uri;
        MediaSource videoSource;
        // Files ending in m3u8 go to the HLS source; everything else is loaded progressively.
        if (video.endsWith("m3u8")) {
            uri = Uri.parse(video);
            videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
        } else {
            uri = Uri.parse(video);
            videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
        }

        // Build the subtitle MediaSource.
        Format subtitleFormat = new Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setSelectionFlags(Format.NO_VALUE).setLanguage("en").build();
        // The caption file is loaded as one WebVTT sample with unknown duration and merged with
        // the video, so both play as a single source.
        MediaSource subtitleSource = new SingleSampleMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                Uri.parse(sub), subtitleFormat, C.TIME_UNSET);
        MergingMediaSource mediaSource = new MergingMediaSource(videoSource, subtitleSource);

        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().setRendererDisabled(2, !showSubTitle).build());

        // currentWindow is never C.INDEX_UNSET in the shown paths, so the seek always runs and
        // prepare keeps that position instead of resetting it.
        boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            // startPosition is null only when an episode is picked in the bottom sheet, and then
            // the episode's own saved time is used. Both strings go through parseFloat, so
            // "12500.0" and "12500" both seek to 12500 ms.
            if (startPosition != null) {
                player.seekTo(currentWindow, (long) Float.parseFloat(startPosition));
            } else {
                player.seekTo(currentWindow, (long) Float.parseFloat(currentEpisode.time));
            }
        }
        // The second argument is resetPosition; passing false here keeps the seek made just above.
        player.prepare(mediaSource, !haveStartPosition, false);
        // Removing pending ticks first keeps a single tick chain; two chains would post progress
        // and charge trial time twice.
        handler.removeCallbacks(updateProgressAction);
        // The first tick saves progress but charges no trial time. Later ticks reschedule every
        // SECONDS_PER_TICK seconds.
        updateProgress(true);
    }

    /**
     * Shared click handler for the on-screen buttons and the picker items; each case switches
     * views or calls one of the playback helpers.
     */
    private SingleClickListener onClickListener = new SingleClickListener() {
        @Override
        public void performClick(View view) {
            switch (view.getId()) {
                // Caption on/off swaps which of the two caption buttons is shown, and showSubTitle
                // carries the choice over to later players.
                case R.id.closed_layout:
                    trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder()
                            .setRendererDisabled(2, true).build());
                    showSubTitle = false;
                    inactive_closed_layout.setVisibility(View.VISIBLE);
                    closed_layout.setVisibility(View.GONE);
                    break;
                case R.id.inactive_closed_layout:
                    trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder()
                            .setRendererDisabled(2, false).build());
                    showSubTitle = true;
                    closed_layout.setVisibility(View.VISIBLE);
                    inactive_closed_layout.setVisibility(View.GONE);
                    break;
                case R.id.overlay_layout:
                    // Refreshes the list each time the picker opens, so it shows the adapter's
                    // current contents.
                    if (relatedEpisodes != null && mBottomSheetDialog != null) {
                        mBottomSheetDialog.show();
                        horizontalAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.player_item_layout:
                    // The picked episode comes from the item view's tag. The player is released
                    // before the resume point is zeroed, because releasePlayer writes the old
                    // episode's position into those fields.
                    Episode relatedEpisode = (Episode) view.getTag();
                    releasePlayer();
                    currentWindow = 0;
                    playbackPosition = 0;
                    currentEpisodeIndex = getEpisodeIndex(relatedEpisode);
                    currentEpisode = relatedEpisode;
                    // Null makes playCurrentEpisode start from the episode's own saved time.
                    playCurrentEpisode(null);
                    mBottomSheetDialog.dismiss();
                    break;
                case R.id.cross_video_icon:
                    // The spinner shows for 100 ms before the player is released and the screen
                    // closed.
                    progressBar.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            releasePlayer();
                            finish();
                        }
                    }, 100);
                    break;
                // Pause and play swap which of the two buttons is visible; PlayerEventListener
                // also resets them from playWhenReady on each state change.
                case R.id.btn_pause:
                    btn_pause.setVisibility(View.GONE);
                    btn_play.setVisibility(View.VISIBLE);
                    pausePlayer();
                    break;
                case R.id.btn_play:
                    btn_pause.setVisibility(View.VISIBLE);
                    btn_play.setVisibility(View.GONE);
                    startPlayer();
                    break;
                // Switches the video between filling the screen and fitting its height, swapping
                // which button is visible.
                case R.id.btn_fit_screen:
                    btn_fit_screen.setVisibility(View.GONE);
                    btn_fit_height.setVisibility(View.VISIBLE);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case R.id.btn_fit_height:
                    btn_fit_screen.setVisibility(View.VISIBLE);
                    btn_fit_height.setVisibility(View.GONE);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                case R.id.touch_view_middle:
                    playerView.showController();
                    break;
                case R.id.touch_view_middle_c:
                    playerView.hideController();
                    break;
                case R.id.btn_next:
                    playNextEpisode();
                    break;
                case R.id.btn_previous:
                    playPreviousEpisode();
                    break;
            }
        }
    };

    /**
     * At the end of the list the index is moved back and the user is sent home. Example: 5
     * episodes at index 4 gives 5, equal to the size, so the index returns to 4 and
     * goToHomeActivity runs.
     */
    private void playNextEpisode() {
        currentEpisodeIndex = currentEpisodeIndex + 1;
        if (currentEpisodeIndex == relatedEpisodes.size()) {
            currentEpisodeIndex = currentEpisodeIndex - 1;
            goToHomeActivity();
        } else {
            progressBar.setVisibility(View.GONE);
            handler.removeCallbacks(updateProgressAction);
            currentEpisode = relatedEpisodes.get(currentEpisodeIndex);
            releasePlayer();
            playCurrentEpisode("0");
        }
    }

    /**
     * Previous stops at the first episode; at index 0 it replays episode 0 from the start.
     */
    private void playPreviousEpisode() {
        currentEpisodeIndex = currentEpisodeIndex - 1;
        if (currentEpisodeIndex < 0) {
            currentEpisodeIndex = 0;
        }
        progressBar.setVisibility(View.GONE);
        handler.removeCallbacks(updateProgressAction);
        currentEpisode = relatedEpisodes.get(currentEpisodeIndex);
        releasePlayer();
        playCurrentEpisode("0");
    }

    /**
     * Drives the spinner and the play/pause buttons from player state, and moves to the next
     * episode when playback ends.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                // An ended episode goes to the next one, or home after the last.
                case Player.STATE_ENDED:
                    playNextEpisode();
                    break;
                case Player.STATE_READY:
                    Log.d("player.STATE_READY", "==========>");
                    progressBar.setVisibility(View.GONE);
                    break;
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }
            // The play/pause buttons follow the player's play-when-ready flag on every state
            // change.
            if (playWhenReady) {
                btn_pause.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
            } else {
                btn_pause.setVisibility(View.GONE);
                btn_play.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies position, window and play flag from the live player; does nothing when there is no
     * player, leaving the last values in place.
     */
    private void updateStartPosition() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
        }
    }

    /**
     * Pauses by clearing play-when-ready; with no player it does nothing.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void startPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Saves the resume point and play state before release, so the next playCurrentEpisode can
     * pick up where this player stopped.
     */
    private void releasePlayer() {
        if (player != null) {
            updateStartPosition();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * After a 100 ms spinner delay, releases the player and starts HomeActivity; this activity is
     * not finished here.
     */
    private void goToHomeActivity() {
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                releasePlayer();
                Intent intent = new Intent(VideoPlayerActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        }, 100);
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    /**
     * Duration in milliseconds as an int, or 0 when no player exists; the forward double-tap seek
     * clamps to it.
     */
    @Override
    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        Log.e("duration of seek bar", "" + getDuration());
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Acts only on request 102 with result 103: a missing or false "success" extra sends the user
     * home, while a true one leaves playback as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == 103) {
                boolean success = data.getBooleanExtra("success", false);
                if (!success) {
                    goToHomeActivity();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
