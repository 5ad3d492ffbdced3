/*
 * Tests the My List tab, which is the fourth tab of Home. Items are added through the hearts on a
 * series row, an episode row and the detail screen, and each add is confirmed by asking the server
 * for the user's list. Tapping a series entry opens its detail screen, and tapping an episode
 * entry starts the player. The list must show items added since it was last shown, and removing
 * the last item must show the empty text. serverList checks the server directly, while openMyList
 * checks what the screen shows.
 */
package com.callavio.premiereapp.Views.ListFragment;

import static android.os.Looper.getMainLooper;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.texts;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.waitForDetail;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.waitForPlayer;
import static com.callavio.premiereapp.Views.HomeFragment.HomeFragmentTest.onScreen;
import static com.callavio.premiereapp.Views.HomeFragment.HomeFragmentTest.openHome;
import static com.callavio.premiereapp.Views.HomeFragment.HomeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.ListDataResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class ListViewFragmentTest extends StubTestBase {

    /** How many items the user's list has on the server. */
    private static int serverList() {
        // Each call sends a fresh request and runs the main looper until its answer arrives, so it
        // can be polled inside waitFor.
        ListDataResponse answer = ask(n -> ApiUtils.getMyListData(RuntimeEnvironment.getApplication(), n));
        return answer.data.size();
    }

    private static RecyclerView openMyList(HomeActivity activity) {
        ((TabLayout) activity.findViewById(R.id.navigation)).getTabAt(3).select();
        // Waits for at least one bound row, so it fails after ten seconds when the user's list is
        // empty.
        waitFor(() -> activity.findViewById(R.id.list_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.list_recycler)).getChildCount() > 0);
        return activity.findViewById(R.id.list_recycler);
    }

    @Test
    public void heartsAddToMyListWhichOpensASeriesAndPlaysAnEpisode() {
        signIn();
        HomeActivity activity = openHome();
        ExpandableListView feed = activity.findViewById(R.id.home_list);
        tap(onScreen(feed, R.id.heart_image, t -> true));
        // Polling the server confirms that the add arrived before the next heart is tapped, which
        // keeps the order of the list fixed.
        waitFor(() -> serverList() == 1); // the list keeps the order in which adds arrive
        tap(onScreen(feed, R.id.home_episode_heart_like, t -> true));
        waitFor(() -> serverList() == 2);
        // After the episode is added, its row must switch to the liked heart; onScreen throws if
        // that view is not shown.
        onScreen(feed, R.id.home_episode_heart_liked, t -> true); // the heart shows it is in the list

        // the detail screen's heart
        feed.setSelectedGroup(2);
        shadowOf(getMainLooper()).idle();
        // Group 2 is Harbor Lights, and tapping its row opens the detail screen whose heart adds
        // the series.
        tap(onScreen(feed, R.id.home_item, t -> "harbor-lights".equals(((ListItem) t).slug)));
        waitForDetail(activity);
        tap(activity.findViewById(R.id.heart_add));
        waitFor(() -> serverList() == 3);

        RecyclerView list = openMyList(activity);
        // The rows appear in the order of the adds: the live series, its first episode, then
        // Harbor Lights.
        assertEquals(Arrays.asList("Premiere Live", "Opening Night", "Harbor Lights"), texts(list, R.id.my_list_text));
        tap(list.getChildAt(2).findViewById(R.id.click_layout_my_list));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(HomeDetailFragment.class, shown.getClass());
        // A series entry opens the detail fragment, passing its slug as an argument.
        assertEquals("harbor-lights", shown.getArguments().getString("slug"));

        tap(activity.findViewById(R.id.toolbar_back));
        RecyclerView again = activity.findViewById(R.id.list_recycler);
        // Row 1 is the episode entry, so tapping it starts the player on that episode.
        tap(again.getChildAt(1).findViewById(R.id.click_layout_my_list));
        PlayerData play = waitForPlayer(activity);
        assertEquals(0, play.currentEpisodeIndex);
        assertEquals("Opening Night", play.currentEpisode.name);
        // The episode opens at index 0 of its series, with all three episodes of the series as
        // related items.
        assertEquals(3, play.relatedEpisodes.size());
    }

    @Test
    public void myListShowsWhatWasAddedSinceItWasLastShown() {
        signIn();
        HomeActivity activity = openHome();
        TabLayout tabs = activity.findViewById(R.id.navigation);
        tabs.getTabAt(3).select();
        waitFor(() -> activity.findViewById(R.id.empty_txt_wrapper) != null
                && activity.findViewById(R.id.empty_txt_wrapper).getVisibility() == View.VISIBLE);
        tabs.getTabAt(0).select();
        waitFor(() -> activity.findViewById(R.id.home_list) != null
                && ((ExpandableListView) activity.findViewById(R.id.home_list)).getChildCount() > 0);
        tap(onScreen(activity.findViewById(R.id.home_list), R.id.heart_image, t -> true));
        waitFor(() -> serverList() == 1);
        // Shown again after the add, the tab must list the new item without restarting the
        // activity.
        assertEquals(Arrays.asList("Premiere Live"), texts(openMyList(activity), R.id.my_list_text));
    }

    @Test
    public void removingTheLastItemShowsTheEmptyText() {
        signIn();
        HomeActivity activity = openHome();
        tap(onScreen(activity.findViewById(R.id.home_list), R.id.heart_image, t -> true));
        waitFor(() -> serverList() == 1);
        RecyclerView list = openMyList(activity);
        View empty = activity.findViewById(R.id.empty_txt_wrapper);
        assertEquals(View.GONE, empty.getVisibility());
        // The right-hand part of the row removes the entry.
        tap(list.getChildAt(0).findViewById(R.id.right_layout_my_list));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The removal must reach the server as well as emptying the adapter.
        assertEquals(0, serverList());
    }
}
