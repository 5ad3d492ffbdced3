/*
 * Tests the Home feed, an ExoPlayerExpandableListView whose groups mix series rows and season rows
 * and arrive from the server a page at a time. It also exports openHome, onScreen and tap, which
 * other screen tests import. The tests cover playing episodes from rows, paging after a failed
 * first try, refreshing back to the first page and showing the cached first page when the server
 * is out of reach. They also cover the preview player and a guest's tap. The activity and list
 * fields are set only by feed() and hold for one test.
 */
package com.callavio.premiereapp.Views.HomeFragment;

import static android.os.Looper.getMainLooper;
import static com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragmentTest.waitForPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callavio.premiereapp.Models.IndexPosition;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.Constant;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.SignupActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.Predicate;

public class HomeFragmentTest extends StubTestBase {

    /**
     * Null until feed() runs, which also sets list.
     */
    private HomeActivity activity;
    private ExoPlayerExpandableListView list;

    /** Opens Home as sign-in does and waits until the feed has groups. */
    public static HomeActivity openHome() {
        // Built with no intent extras, as sign-in leaves Home.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ExpandableListView feed = activity.findViewById(R.id.home_list);
        // The first page arrives asynchronously, so this polls until at least one group is bound.
        waitFor(() -> feed.getExpandableListAdapter().getGroupCount() > 0);
        return activity;
    }

    private ExpandableListAdapter feed() {
        activity = openHome();
        list = activity.findViewById(R.id.home_list);
        return list.getExpandableListAdapter();
    }

    /** A shown view with this id in a row on screen whose tag passes the check. */
    public static View onScreen(ViewGroup list, int id, Predicate<Object> tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.isShown() && tag.test(v.getTag())) {
                return v;
            }
        }
        throw new AssertionError("not on screen");
    }

    /**
     * Runs the delayed work of the next 700 ms before the click, then idles again so whatever the
     * click posted has run on return.
     */
    public static void tap(View v) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void feedShowsSeriesSeasonsAndEpisodesAndPlaysThem() {
        signIn();
        ExpandableListAdapter adapter = feed();
        assertEquals(26, adapter.getGroupCount()); // the first 10 series and their 16 seasons
        assertEquals("Premiere Live", ((TextView) onScreen(list, R.id.category_show, t -> true)).getText().toString());

        // The dot icon on the first visible row opens a sheet that describes the first episode.
        tap(onScreen(list, R.id.item_home_dot_icon, t -> true));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Opening Night", ((TextView) sheet.findViewById(R.id.name_slug)).getText().toString());
        assertEquals("EPISODE 1 /Season 1/38 minutes", ((TextView) sheet.findViewById(R.id.episode_text)).getText().toString());
        sheet.dismiss();

        // Harbor Lights (group 2): Play Now starts its first episode
        list.setSelectedGroup(2);
        shadowOf(getMainLooper()).idle();
        tap(onScreen(list, R.id.btn_server_login_item, t -> "harbor-lights".equals(((ListItem) t).slug)));
        PlayerData play = waitForPlayer(activity);
        assertEquals(0, play.currentEpisodeIndex);
        assertEquals("Pilot", play.currentEpisode.name);

        // its second season (group 4) opens on a tap; its second episode is the fifth of the series
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4));
        list.setSelection(flat);
        shadowOf(getMainLooper()).idle();
        // getChildAt counts only attached rows, so the flat position minus the first visible one
        // gives the row view; clicking it expands group 4.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        // false means the group is not expanded again here; the call only scrolls child 1 of the
        // already open group into place.
        list.setSelectedChild(4, 1, false);
        shadowOf(getMainLooper()).idle();
        tap(onScreen(list, R.id.item_home_episode, t -> ((IndexPosition) t).groupPosition == 4 && ((IndexPosition) t).childPosition == 1));
        play = waitForPlayer(activity);
        // Index 4 means three earlier episodes come before season 2, and the tapped one sits one
        // past that season's first; all six episodes of the series travel with it.
        assertEquals(4, play.currentEpisodeIndex);
        assertEquals("Salt", play.currentEpisode.name);
        assertEquals(6, play.relatedEpisodes.size());
        assertEquals("harbor-lights", play.series_slug);
    }

    @Test
    public void nextPageAtTheEndStopsAtTheCountAndRefreshStartsOver() throws Exception {
        signIn();
        ExpandableListAdapter adapter = feed();
        // The working address is kept so it can be restored once the failed request has shown its
        // toast.
        String server = Constant.BASE_URL;
        Constant.BASE_URL = "http://127.0.0.1:9/"; // the first try of the next page fails
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        Constant.BASE_URL = server;
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        // Scrolling to the top and back to the end makes the list ask for the next page again,
        // this time from the working server.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // 26 groups plus the last 2 series and their 2 seasons gives 30.
        waitFor(() -> adapter.getGroupCount() == 30); // the last 2 series and their seasons
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        Field page = HomeFragment.class.getDeclaredField("currentPage");
        page.setAccessible(true);
        // A further scroll to the end with every series loaded must leave the page counter at 2;
        // it is read from the fragment in the container.
        assertEquals(2, page.get(activity.getSupportFragmentManager().findFragmentById(R.id.container)));

        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 400 on the list at its top is the pull-down gesture that starts a
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // the spinner's animation ends in the refresh call; a device ends it as it draws, Robolectric does not draw
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Child 1 of the SwipeRefreshLayout is its spinner view, and ending its animation hands
        // the refresh to the fragment.
        animationEnd.invoke(swipe.getChildAt(1));
        // The refresh replaces the feed with the first page only, so the count falls back from 30
        // to 26.
        waitFor(() -> adapter.getGroupCount() == 26);
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for the preview to start on its own
    public void cachedFirstPageShowsOnNextStartOnlyOnce() {
        signIn();
        // This first Home load stores the first page for the next start.
        openHome();
        Constant.BASE_URL = "http://127.0.0.1:9/"; // the server is out of reach on the next start
        // A new HomeActivity built with the server out of reach must still show the stored 26
        // groups.
        ExpandableListAdapter adapter = feed();
        assertEquals(26, adapter.getGroupCount());
        TabLayout tabs = activity.findViewById(R.id.navigation);
        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the preview's delayed start finds its player released
        tabs.getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        // Coming back to the Home tab must not add the stored page a second time, so the count
        // stays 26 and does not double.
        assertEquals(26, ((ExpandableListView) activity.findViewById(R.id.home_list)).getExpandableListAdapter().getGroupCount());
    }

    /** The preview starts once its row is more than half shown, and again after Home pauses. */
    @Test
    public void previewPlaysItsRowWhenShownAndAgainAfterAPause() throws Exception {
        signIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        list = home.get().findViewById(R.id.home_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        Field field = ExoPlayerExpandableListView.class.getDeclaredField("videoPlayer");
        field.setAccessible(true);
        // The list's preview player is read through its private field, so the test can see which
        // media item is loaded.
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(list);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the first episode row is a quarter shown
        assertNull(player.getCurrentMediaItem());

        // A negative offset moves the first row 100 px above the top, so more of the episode row
        // below it is shown.
        list.setSelectionFromTop(0, -100); // now more than half of it
        shadowOf(getMainLooper()).idle();
        list.playVideo(); // as the list does when a scroll stops
        assertNotNull(player.getCurrentMediaItem());

        home.pause();
        // Pausing Home clears the loaded media item, and after resume a scroll stop loads one
        // again.
        assertNull(player.getCurrentMediaItem());
        home.resume();
        list.playVideo();
        assertNotNull(player.getCurrentMediaItem());
    }

    @Test
    public void guestTapGoesToSignUp() {
        // No sign-in here, so the feed loads as a guest.
        feed();
        tap(onScreen(list, R.id.home_item, t -> true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        // The "prelogin" extra tells sign-up that it was opened from a guest's tap.
        assertEquals("prelogin", next.getStringExtra("key"));
    }
}
