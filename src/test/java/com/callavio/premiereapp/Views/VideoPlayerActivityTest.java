/*
 * Robolectric tests of the video player, started through Watch Now on a series' detail screen, and
 * of how trial time is counted and enforced. detail puts a HomeDetailFragment into Home and waits
 * for its episodes; tap and started move the main looper's clock until an intent appears; play
 * builds the player from that intent. Progress and trial time are read back from the server with
 * ask, so each check goes through the same API the app uses. One shared order runs through the
 * tests: sign in, open the detail screen, tap Watch Now, build the player, then move the clock.
 */
package com.callavio.premiereapp.Views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.ResumeDetail;
import com.callavio.premiereapp.Models.Response.SeriesDetailResponse;
import com.callavio.premiereapp.Models.Response.UserInfoResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/** Jobs 14 and 15: the player, started by Watch Now on a series' detail screen, and the trial. */
public class VideoPlayerActivityTest extends StubTestBase {

    /** Opens a series' detail screen on Home as a series row does, and waits for its episodes. */
    private static HomeActivity detail(String slug) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeDetailFragment fragment = new HomeDetailFragment();
        Bundle args = new Bundle();
        args.putString("slug", slug);
        fragment.setArguments(args);
        GlobalFunctions.replaceaddFragment(home, R.id.container, fragment, "HomeDetailFragment");
        // The fragment's view exists only after its transaction runs, and its season list fills
        // after its request answers; both are part of the awaited condition.
        waitFor(() -> fragment.getView() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.season_recycler)).getAdapter().getItemCount() > 0);
        return home;
    }

    /** Taps the view and returns the next screen the app starts. */
    private static Intent tap(Activity activity, int id) {
        // Empties the queue of earlier starts so the intent returned below belongs to this click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops screens started earlier
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        activity.findViewById(id).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so work the click delayed or posted can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Runs the app's clock until the activity starts the given screen, and returns that start. */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Intents for other screens are taken off the queue and dropped; once a match is set
            // the loop stops, so found keeps it across polls.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent().getClassName().equals(screen.getName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static VideoPlayerActivity play(Intent intent) {
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static String prepared(VideoPlayerActivity player) {
        PlayerView view = player.findViewById(R.id.player_view);
        // Reads the address of the media item the player behind the view holds, which shows what
        // it prepared.
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static int trialRemaining() {
        return ((UserInfoResponse) ask(n -> ApiUtils.getUserInfo(RuntimeEnvironment.getApplication(), n))).data.trial_remaining;
    }

    private static ResumeDetail resume(String slug) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("slug", slug);
        // resume_details stays null until the player has saved progress for this series.
        return ((SeriesDetailResponse) ask(n -> ApiUtils.getSeriesDetail(RuntimeEnvironment.getApplication(), body, n))).data.resume_details;
    }

    @Test
    public void playerPreparesTheEpisodeAndSavesProgress() {
        signIn();
        Intent intent = tap(detail("harbor-lights"), R.id.watch_now);
        VideoPlayerActivity player = play(intent);
        // The expected address is the media prefix plus the episode's video path, its series slug,
        // s1e1 and the series' format.
        assertEquals("https://cdn.example/videos/harbor-lights/s1e1.m3u8", prepared(player));
        int episode = ((PlayerData) intent.getSerializableExtra("playerData")).currentEpisode.id;
        // Progress is saved asynchronously, so its arrival is awaited before the episode id is
        // compared.
        waitFor(() -> resume("harbor-lights") != null);
        assertEquals(episode, resume("harbor-lights").episode_id);
    }

    @Test
    public void nextAndPreviousWalkTheSeriesAndPastTheLastGoHome() {
        signIn();
        VideoPlayerActivity player = play(tap(detail("kitchen-rivals"), R.id.watch_now));
        // Three nexts, one previous and one next move three steps forward in all: episode 1 to
        // episode 4 of season 1.
        for (int click : new int[] {R.id.btn_next, R.id.btn_next, R.id.btn_next, R.id.btn_previous, R.id.btn_next}) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
            player.findViewById(click).performClick();
        }
        assertEquals("https://cdn.example/videos/kitchen-rivals/s1e4.mp4", prepared(player));
        // Next on episode 4 must start Home, so the series' last episode has to be season 1
        // episode 4.
        assertEquals(HomeActivity.class.getName(), tap(player, R.id.btn_next).getComponent().getClassName());
    }

    @Test
    public void trialMinutesAreCountedOnTheServer() {
        signIn();
        int before = trialRemaining();
        play(tap(detail("harbor-lights"), R.id.watch_now));
        waitFor(() -> resume("harbor-lights") != null);
        // Sixty seconds on the clock must lower the remaining trial by exactly one minute on the
        // server.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> trialRemaining() == before - 1);
    }

    @Test
    public void trialRunningOutOpensSubscriptionWhoseUnpaidAnswerSendsThePlayerHome() {
        signIn();
        HashMap<String, Object> used = new HashMap<>();
        // Leaves 90 seconds of trial: with 30 minutes remaining, 30 * 60 - 90 = 1710 seconds are
        // reported as used.
        used.put("trial_time", trialRemaining() * 60 - 90);
        ask(n -> ApiUtils.updateTrialTime(RuntimeEnvironment.getApplication(), used, n));
        HomeActivity home = detail("harbor-lights");
        VideoPlayerActivity player = play(tap(home, R.id.watch_now));
        Intent subscribe = started(player, SubscriptionActivity.class);
        assertEquals(0, trialRemaining());

        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, subscribe).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        subscription.findViewById(R.id.btn_subscribe).performClick();
        waitFor(subscription::isFinishing);
        // Robolectric does not pass results between activities built separately, so the
        // subscription screen's result is handed to the player by hand.
        shadowOf(player).receiveResult(subscribe, shadowOf(subscription).getResultCode(), shadowOf(subscription).getResultIntent());
        started(player, HomeActivity.class);

        // Watch Now on the detail screen is stopped too.
        assertEquals(SubscriptionActivity.class.getName(), tap(home, R.id.watch_now).getComponent().getClassName());
    }

    @Test
    public void paidUserIsNotCounted() {
        String email = signIn();
        // An active subscription must leave trial minutes untouched after the same 60 seconds of
        // play.
        stub.setStatus(email, "active");
        int before = trialRemaining();
        play(tap(detail("harbor-lights"), R.id.watch_now));
        waitFor(() -> resume("harbor-lights") != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(before, trialRemaining());
    }

    @Test
    public void expiredUserIsStoppedByPlayerAndHome() {
        String email = signIn();
        HomeActivity home = detail("harbor-lights");
        // The status changes after the detail screen loaded but before Watch Now, so the player
        // itself must notice the expiry and finish.
        stub.setStatus(email, "expired");
        VideoPlayerActivity player = play(tap(home, R.id.watch_now));
        started(player, SubscriptionExpiredActivity.class);
        assertTrue(player.isFinishing());

        // A Home built afterwards must notice the same status and finish too.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        started(again, SubscriptionExpiredActivity.class);
        assertTrue(again.isFinishing());
    }
}
