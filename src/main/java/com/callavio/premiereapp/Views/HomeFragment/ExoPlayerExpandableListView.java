/*
 * Plays a preview video inside episode rows of the home list, using one player and one PlayerView
 * that move from row to row. playVideo walks the rows now attached and reads the TagModel each row
 * carries. It finds the first series row, then the first later episode row that has not played yet
 * and is more than half on screen, and prepares that episode's video. The player listener
 * completes the hand-off: on ready it puts the view into the row's container and hides the cover,
 * and on end it records the episode as played and calls playVideo again to move on. releasePlayer
 * and onPausePlayer stop this cycle.
 */
package com.callavio.premiereapp.Views.HomeFragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExoPlayerExpandableListView extends ExpandableListView {
    private Context context;
    private PlayerView videoSurfaceView;
    private SimpleExoPlayer videoPlayer;
    /**
     * Cover and container of the row now targeted. playVideo sets them, and the listener,
     * addVideoView and resetVideoView read them, so they must be set before the player first
     * reports ready or ends.
     */
    private RelativeLayout mediaCoverImage;
    private FrameLayout mediaContainer;
    /**
     * Episode last chosen by playVideo. It is null at start and after onPausePlayer, so the next
     * scan can pick any episode.
     */
    private Episode currentEpisode;

    private static final String AppName = "Android ExoPlayer";
    private static final String TAG = "ExoPlayerExpandableListView";

    /**
     * Root view of the targeted row; its click listener is cleared when the video view is taken
     * out of it.
     */
    private View viewHolderParent;
    /**
     * True while the video view sits in a row container. It keeps the ready state from adding the
     * view twice, and resetVideoView detaches the view only while it is set.
     */
    private boolean isVideoViewAdded;
    /**
     * The series row that playedVideos belongs to. It is compared by reference, so a different
     * ListItem instance starts a fresh list even for the same series.
     */
    private ListItem firstSeries;

    /**
     * Episodes that finished playing in firstSeries. playVideo skips them, and that is what moves
     * playback to the next episode after one ends.
     */
    private List<Episode> playedVideos = new ArrayList<>();

    public ExoPlayerExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public ExoPlayerExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The surface view is built on the application context, so it does not hold on to the
        // activity. The player is built on the context passed in.
        this.context = context.getApplicationContext();

        WindowManager windowManager = (WindowManager) Objects.requireNonNull(this.getContext().getSystemService(Context.WINDOW_SERVICE));
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        videoSurfaceView = new PlayerView(this.context);
        videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        // Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        //Create the player
        videoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        //Bind the player to the view.
        videoSurfaceView.setUseController(false);
        videoSurfaceView.setPlayer(videoPlayer);

        // Only the state changes do any work; the other callbacks are empty.
        videoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        Log.e("TAG", "onPlayerStateChanged: Buffering video.");
                        break;
                    case Player.STATE_ENDED:
                        Log.d("TAG", "onPlayerStateChanged: Video ended.");
                        // The cover comes back over the finished row before the next pick. If no
                        // other episode qualifies, it stays shown while the video view remains in
                        // the container.
                        mediaCoverImage.setVisibility(View.VISIBLE);

                        // The ended episode is added before calling playVideo so the scan skips
                        // it. It is still currentEpisode, so without this the same-id check would
                        // stop the scan on it and nothing would play.
                        playedVideos.add(currentEpisode);
                        playVideo();

                        break;
                    case Player.STATE_IDLE:

                        break;
                    case Player.STATE_READY:
                        Log.e("TAG", "onPlayerStateChanged: Ready to play.");
                        // Ready can be reported more than once for the same video. The flag keeps
                        // addView, which throws for a view that already has a parent, from running
                        // twice.
                        if (!isVideoViewAdded) {
                            addVideoView();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Returns once the first series row with data has been handled, whether or not an episode was
     * started. Earlier rows that are not series rows, or whose series is null, are passed over.
     * Calling it again while the same episode is chosen does nothing.
     */
    public void playVideo() {
        int i = 0;
        while(true) {
            // getChildAt indexes only the rows attached now, so null marks the end of the visible
            // rows, and rows scrolled out of view are never seen.
            View child = getChildAt(i);
            if(child == null) {
                break;
            }

            // Each attached row's tag is read as a TagModel, so every row in this list must carry
            // one.
            TagModel model = (TagModel) child.getTag();

            if(model.type.equals(HomeExpandableListAdapter.SERIES)) {
                ListItem series = (ListItem) model.data;
                if (series != null) {
                    // If series changed then initialize playedVideos
                    if(firstSeries != series) {
                        firstSeries = series;
                        playedVideos = new ArrayList<>();
                    }

                    // Look through the following rows for the first episode not played yet
                    int j = i+1;
                    // The scan runs past season rows and other series rows to the last attached
                    // child, and takes the first episode row that qualifies.
                    while(true) {
                        View subChild = getChildAt(j);
                        if(subChild == null) {
                            return;
                        }

                        TagModel subModel = (TagModel) subChild.getTag();

                        if(subModel.type.equals(HomeExpandableListAdapter.EPISODE)) {
                            Episode episode = (Episode) subModel.data;
                            if(episode != null) {
                                // contains relies on Episode's equals.
                                if(!playedVideos.contains(episode)) {

                                    // The chosen episode is already loaded, so nothing restarts.
                                    // This returns before the visibility test, even if the row is
                                    // now less than half shown.
                                    if(currentEpisode != null && currentEpisode.id == episode.id)
                                        return;

                                    // Playback starts only when more than half of the row's height
                                    // is on screen. An episode under half visible does not become
                                    // current, and the scan moves on to the next row.
                                    if(getVisibilityPercents(subChild, new Rect()) > 50) {
                                        currentEpisode = episode;

                                        // Released with its fragment's view: HomeFragment's
                                        // delayed start may still come after that.
                                        if (videoPlayer == null)
                                            return;

                                        // The preview file name is appended to a fixed base path.
                                        String videoURL = "https://media.example/videos/" + episode.preview_video;
                                        Log.d("======", videoURL);

                                        // The view is hidden and detached from the previous row
                                        // first, whose cover shows again. addVideoView re-adds it to
                                        // the new container once the player reports ready.
                                        videoSurfaceView.setVisibility(View.INVISIBLE);
                                        resetVideoView();

                                        // These are reassigned only after resetVideoView, which
                                        // needs the old cover and old row to restore them. Doing
                                        // it first would clear the new row's click listener and
                                        // show its cover.
                                        mediaCoverImage = subModel.thumbnail;
                                        viewHolderParent = subChild;
                                        mediaContainer = subModel.playerLayout;

                                        videoSurfaceView.setPlayer(videoPlayer);

                                        // Produces DataSource instances through which media data is loaded.
                                        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, AppName));

                                        // This is the MediaSource representing the media to be played.
                                        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoURL));

                                        // The ready state the player reaches after prepare
                                        // attaches the view, and playWhenReady starts playback
                                        // without a further call.
                                        videoPlayer.prepare(videoSource);
                                        videoPlayer.setPlayWhenReady(true);

                                        return;
                                    }
                                }
                            }
                        }

                        j++;
                    }
                }
            }

            i++;
        }
    }

    /**
     * Returns how much of the view's height is on screen, as a whole percent truncated by integer
     * division; the Rect passed in is filled by getLocalVisibleRect. For a 400 px row, a visible
     * top of 150 gives (400 - 150) * 100 / 400 = 62. With a top of 0, a visible bottom of 180
     * gives 180 * 100 / 400 = 45, which playVideo rejects.
     */
    public int getVisibilityPercents(View view, Rect visibleRect) {

        view.getLocalVisibleRect(visibleRect);
        int height = view.getHeight();

        if (!viewIsPartiallyHiddenTop(visibleRect)) {
            //view is VISIBLE from topside
            if (viewIsPartiallyHiddenBottom(height, visibleRect)) {
                //view is partially hidden behind the bottom edge
                return visibleRect.bottom * 100 / height;
            } else {
                //view is COMPLETELY VISIBLE
                return 100;
            }
        } else {
            //view is partially hidden behind the top edge
            return (height - visibleRect.top) * 100 / height;
        }
    }

    /**
     * Clipped at the bottom when the visible part ends above the view's own bottom but still has
     * some height.
     */
    private boolean viewIsPartiallyHiddenBottom(int height, Rect visibleRect) {
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }

    /**
     * A visible top greater than 0 means that many pixels are cut off at the top edge.
     */
    private boolean viewIsPartiallyHiddenTop(Rect visibleRect) {
        return visibleRect.top > 0;
    }

    /**
     * Takes the view out of whatever parent holds it. If there is no parent, or the parent does
     * not list it, nothing changes and isVideoViewAdded keeps its value.
     */
    private void removeVideoView(PlayerView videoView) {
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent == null) {
            return;
        }

        int index = parent.indexOfChild(videoView);
        if (index >= 0) {
            parent.removeViewAt(index);
            isVideoViewAdded = false;

            // The old row loses its click listener along with the video.
            viewHolderParent.setOnClickListener(null);
        }
    }

    /**
     * Needs mediaContainer and mediaCoverImage from playVideo. The view is made visible and opaque
     * here because playVideo and resetVideoView leave it invisible.
     */
    private void addVideoView() {
        mediaContainer.addView(videoSurfaceView);
        isVideoViewAdded = true;
        videoSurfaceView.requestFocus();
        videoSurfaceView.setVisibility(View.VISIBLE);
        videoSurfaceView.setAlpha(1);
        mediaCoverImage.setVisibility(View.GONE);
    }

    /**
     * Acts only while the view is attached, so the first playVideo call, made before any cover is
     * set, does not touch a null cover.
     */
    private void resetVideoView() {
        if (isVideoViewAdded) {
            removeVideoView(videoSurfaceView);
            videoSurfaceView.setVisibility(View.INVISIBLE);
            mediaCoverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After this the player is null, so playVideo stops before loading anything and onPausePlayer
     * skips the stop.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        viewHolderParent = null;
    }

    /**
     * stop(true) also resets the player's position and media, so resuming needs a new playVideo
     * call, which no longer takes the stopped episode for the one playing.
     */
    public void onPausePlayer() {
        if (videoPlayer != null) {
            // The video view stays attached to its row; the next playVideo that picks an episode
            // detaches it through resetVideoView.
            videoPlayer.stop(true);
        }
        currentEpisode = null;
    }
}
