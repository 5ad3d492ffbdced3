/*
 * Static helpers that the screens call directly; none of them keeps state. The banner pair shows
 * or hides a message view, the fragment helpers swap a container's content with back-stack
 * support, and the rest check input, convert sizes or start a muted looping background clip on a
 * player the caller supplies.
 */
package com.callavio.premiereapp.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Helpers shared by the screens: the message banner, fragment switching, input checks, sizes and
 * the background video.
 */
public class GlobalFunctions {

    /**
     * Shows the banner sliding down from the top with text in message_other; message is hidden.
     */
    public static void slideToOtherVisible(View view, String text, TextView message, TextView message_other) {
        message.setVisibility(View.GONE);
        message_other.setText(text);
        message_other.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // The Y offset runs from -1 times the view's own height to 0, so the banner starts one
        // full height above its place and slides into it.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * The account variant: the same banner with the success icon (right_image) in place of the
     * error one (rounded_image).
     */
    public static void slideToOtherAccountVisible(View view, String text, TextView message, TextView message_other,
                                                  LinearLayout rounded_image, LinearLayout right_image) {
        rounded_image.setVisibility(View.GONE);
        right_image.setVisibility(View.VISIBLE);
        slideToOtherVisible(view, text, message, message_other);
    }

    public static void slideToTop(View view) {
        // Clearing first stops a slide that is still running, so the banner disappears at once
        // instead of finishing its animation.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    public static void replaceaddFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        // Adding the transaction to the back stack under the tag lets Back undo the replace and
        // bring back the previous fragment.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public static void replacenaviaddFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        // Runs the same replace-and-back-stack transaction as replaceaddFragment.
        replaceaddFragment(activity, containerId, fragment, tag);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least 8 characters with at least one uppercase letter.
     */
    public static boolean isPasswordValid(String password) {
        // The regex needs one character from A to Z anywhere: "Password1" passes, while
        // "password123" (no capital) and "Pass1" (too short) fail.
        return password != null && password.length() >= 8 && password.matches(".*[A-Z].*");
    }

    public static boolean isTablet(Context context) {
        // Masking keeps only the size bits, so both the large and the xlarge size classes count as
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp, Context context) {
        // Scales by screen density and rounds: 10 dp at density 2.625 gives 26.25, which rounds to
        // 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Plays the bundled clip muted and looping in a controller-less PlayerView put in the wrapper.
     */
    public static void playBackgroundVideo(Context context, FrameLayout wrapper, SimpleExoPlayer player) {
        PlayerView playerView = new PlayerView(context);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        // Removing old children first means a repeated call leaves a single PlayerView in the
        // wrapper.
        wrapper.removeAllViews();
        wrapper.addView(playerView);

        player.setVolume(0f);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, "premiere"))
                .createMediaSource(MediaItem.fromUri(Uri.parse("asset:///background.mp4"))));
        player.prepare();
        player.setPlayWhenReady(true);
    }
}
