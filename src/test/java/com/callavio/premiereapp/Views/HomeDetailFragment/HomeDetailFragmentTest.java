/*
 * Tests the series detail fragment that Home shows in its container. It also exports helpers that
 * other screen tests import: waitForDetail, texts, text and waitForPlayer. The live tab test loads
 * the detail twice by switching tabs, then checks the header, the season cells, the episode rows
 * and the cast and gallery sheets. It also checks that watch-now and a row tap start
 * VideoPlayerActivity with the right PlayerData. The second test opens HomeActivity with season
 * extras and expects the matching season tab to be selected with its episodes listed.
 */
package com.callavio.premiereapp.Views.HomeDetailFragment;

import static android.os.Looper.getMainLooper;
import static com.callavio.premiereapp.Views.HomeFragment.HomeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.SeasonModel;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.VideoPlayerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeDetailFragmentTest extends StubTestBase {

    /** Waits until the detail screen in the container has its series and episodes. */
    public static void waitForDetail(HomeActivity activity) {
        // Both checks are needed, so callers never read the header before the episode rows are
        // bound.
        waitFor(() -> {
            View wrapper = activity.findViewById(R.id.home_detail_wrapper);
            return wrapper != null && wrapper.getVisibility() == View.VISIBLE
                    && ((RecyclerView) activity.findViewById(R.id.season_recycler)).getChildCount() > 0;
        });
    }

    /** The texts of the view with this id in each row of a list on screen. */
    public static List<String> texts(RecyclerView list, int id) {
        // Idles first so pending binds run, then reads only the rows attached to the list, not
        // every adapter item.
        shadowOf(getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    public static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static PlayerData waitForPlayer(HomeActivity activity) {
        // peek waits without consuming the start, and get then removes it, so a second call waits
        // for a new start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        return (PlayerData) next.getSerializableExtra("playerData");
    }

    @Test
    public void liveTabShowsItsSeriesSheetsAndPlaysAfterComingBack() {
        // The static flag may be left set by another test, so the live tab starts from a known
        // state.
        GlobalVariables.LIVE_NOW = false;
        signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.navigation);
        tabs.getTabAt(1).select();
        waitForDetail(activity);
        tabs.getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        // The assertions below therefore check the screen after its second load, not its first.
        tabs.getTabAt(1).select(); // the same detail fragment loads again
        waitForDetail(activity);

        assertEquals("Premiere Live", text(activity, R.id.slug_info));
        assertEquals("2024", text(activity, R.id.year));
        assertEquals("1 SEASONS", text(activity, R.id.seasons));
        // Only one season exists, yet three cells are bound, and the last two have empty names.
        assertEquals(Arrays.asList("SEASON 1", "", ""), texts(activity.findViewById(R.id.horizontal_recycler), R.id.name));
        RecyclerView episodes = activity.findViewById(R.id.season_recycler);
        assertEquals(Arrays.asList("Opening Night", "Backstage Pass", "Fan Questions"), texts(episodes, R.id.data_text));

        tap(activity.findViewById(R.id.btn_premiere_show_details));
        // The latest dialog is the sheet just opened by the details button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Dana Reyes", "Omar Vance"), texts(sheet.findViewById(R.id.cast_recycler), R.id.cast_text));
        assertEquals(Arrays.asList("Dana Reyes"), texts(sheet.findViewById(R.id.creators_recycler), R.id.creators_text));
        sheet.dismiss();
        tap(activity.findViewById(R.id.btn_premiere_image_gallery));
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(2, ((RecyclerView) sheet.findViewById(R.id.gallery_recycler)).getAdapter().getItemCount());
        sheet.dismiss();

        tap(activity.findViewById(R.id.watch_now));
        PlayerData play = waitForPlayer(activity);
        // Watch-now starts the first episode and carries all three episodes as related items.
        assertEquals(0, play.currentEpisodeIndex);
        assertEquals("Opening Night", play.currentEpisode.name);
        assertEquals(3, play.relatedEpisodes.size());

        // Tapping the third row gives index 2, and the series slug of the live series travels with
        // it.
        tap(episodes.getChildAt(2).findViewById(R.id.click_layout));
        play = waitForPlayer(activity);
        assertEquals(2, play.currentEpisodeIndex);
        assertEquals("Fan Questions", play.currentEpisode.name);
        assertEquals("premiere-live", play.series_slug);
    }

    @Test
    public void seasonArgumentSelectsThatSeasonsTab() {
        signIn();
        // Built as a notification tap would be, asking for the Season 3 tab of the-long-orbit.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("type", "season").putExtra("slug", "the-long-orbit").putExtra("season_name", "Season 3");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, notification).setup().get();
        waitForDetail(activity);
        RecyclerView tabs = activity.findViewById(R.id.horizontal_recycler);
        assertEquals(Arrays.asList("SEASON 1", "SEASON 2", "SEASON 3"), texts(tabs, R.id.name));
        // The selection lives in the SeasonModel tagged on each cell's layout, and cell 2 is
        // Season 3.
        assertTrue(((SeasonModel) tabs.getChildAt(2).findViewById(R.id.main_layout).getTag()).selected);
        // The episode rows must then belong to Season 3 alone.
        assertEquals(Arrays.asList("Perigee", "Landfall"), texts(activity.findViewById(R.id.season_recycler), R.id.data_text));
    }
}
