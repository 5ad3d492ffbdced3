/*
 * Tests Home's search against the stub server's catalog: typed text lists matching series and
 * episodes, the cross empties both the field and the list, and tapping a result opens the player
 * or the detail screen. A second test changes the text while a search is in flight and checks that
 * the list always ends on the field's current text. Clearing does the same: answers for older text
 * are dropped.
 */
package com.callavio.premiereapp.Views.SearchFragment;

import static android.os.Looper.getMainLooper;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.texts;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.text;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.waitForDetail;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.waitForPlayer;
import static com.callavio.premiereapp.Views.HomeFragment.HomeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Views.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class SearchFragmentTest extends StubTestBase {

    /** Signs in, opens Home and taps the toolbar's search. */
    private static HomeActivity openSearch() {
        signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(activity.findViewById(R.id.toolbar_search));
        return activity;
    }

    @Test
    public void typedTextFindsSeriesAndEpisodesClearEmptiesAndResultsOpen() {
        HomeActivity activity = openSearch();
        EditText field = activity.findViewById(R.id.et_search);
        RecyclerView results = activity.findViewById(R.id.search_recycler);

        field.setText("tide");
        // Advancing 1200 ms lets the delayed search go out; the answer arrives on its own
        // schedule, hence the wait on the item count.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // "tide" matches one series title and one episode name, and they are listed in this order.
        assertEquals(Arrays.asList("Wild Tides", "Low Tide"), texts(results, R.id.my_list_text));
        // Tapping the episode result opens the player on that episode, with index 2 in the
        // harbor-lights series.
        tap(results.getChildAt(1).findViewById(R.id.search_item));
        PlayerData play = waitForPlayer(activity);
        assertEquals(2, play.currentEpisodeIndex);
        assertEquals("Low Tide", play.currentEpisode.name);
        assertEquals("harbor-lights", play.series_slug);

        tap(activity.findViewById(R.id.searc_cross));
        assertEquals("", field.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());

        field.setText("orbit");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // The only match for "orbit" is a series, so tapping it opens the detail screen rather
        // than the player.
        tap(results.getChildAt(0).findViewById(R.id.search_item));
        waitForDetail(activity);
        assertEquals("The Long Orbit", text(activity, R.id.slug_info));
    }

    /** Text typed or cleared while a search runs: the list ends on what the field then holds. */
    @Test
    public void answerForAnOlderTextGivesWayToTheFieldsText() {
        HomeActivity activity = openSearch();
        EditText field = activity.findViewById(R.id.et_search);
        RecyclerView results = activity.findViewById(R.id.search_recycler);

        // each change comes right after the search it follows is sent, before any answer
        Handler main = new Handler(getMainLooper());
        field.setText("tide");
        // The change to "orbit" is posted to run at the same 1200 ms that sends the "tide" search,
        // so the "tide" answer comes back after the field has moved on.
        main.postDelayed(() -> field.setText("orbit"), 1200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // Only the orbit result is listed; the tide answer, which would add two rows, was dropped.
        assertEquals(Arrays.asList("The Long Orbit"), texts(results, R.id.my_list_text));

        field.setText("tide");
        // A one-element array lets the posted lambda hand the progress dialog it finds back to the
        // wait below.
        Dialog[] spinner = new Dialog[1];
        main.postDelayed(() -> {
            // At this moment the "tide" search has just been sent, so the latest dialog is its
            // progress spinner.
            spinner[0] = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.searc_cross).performClick();
        }, 1200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The spinner closing marks the late "tide" answer as handled; the list must still be
        // empty because the field was cleared.
        waitFor(() -> !spinner[0].isShowing());
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
