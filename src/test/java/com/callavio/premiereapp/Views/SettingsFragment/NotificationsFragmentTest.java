/*
 * Robolectric tests of the notifications screen reached through the settings menu, checked against
 * the server's own list. notifications() opens the screen and stores the activity in home, which
 * row, label, text, image and openDetail then use, so it must run first in each test. row forces a
 * layout so holders exist for the positions read. The tests compare row texts, labels, image
 * addresses and the screens a tap opens with what getNotifications returns, and check that
 * removing a row also removes it on the server.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import static com.callavio.premiereapp.Views.SettingsFragment.NavigationFragmentTest.openMenu;
import static com.callavio.premiereapp.Views.SettingsFragment.NavigationFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.callavio.premiereapp.Models.ListItem;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.ListDataResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.callavio.premiereapp.Views.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class NotificationsFragmentTest extends StubTestBase {

    /**
     * Set by notifications(); each row helper reads the list from this activity.
     */
    private HomeActivity home;

    // The stub gives each new user an alert, a series, a season, an episode and a live notification.
    private RecyclerView notifications() {
        home = openMenu();
        tap(home, R.id.nottification_detail);
        RecyclerView list = home.findViewById(R.id.notification_recycler);
        // The list is filled asynchronously, so the count of five is awaited before any row is
        // read.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    private View row(int position, int id) {
        RecyclerView list = home.findViewById(R.id.notification_recycler);
        // Measures and lays out the list at a fixed 1080 by 1920 so the RecyclerView binds
        // holders; the position asked for must fall inside that height, or
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position) {
        return ((TextView) row(position, R.id.notifications_text)).getText().toString();
    }

    /** The user's notifications as the server holds them. */
    private static List<ListItem> onServer() {
        // ask passes the callback to the API call; data is the list the fragment should also show,
        // in the same order.
        ListDataResponse answer = ask(n -> ApiUtils.getNotifications(RuntimeEnvironment.getApplication(), n));
        return answer.data;
    }

    private String label(int position) {
        return ((TextView) row(position, R.id.visit_homepage)).getText().toString();
    }

    /** The address Glide was asked to load into the row's image (the media host is not reached here). */
    private Object image(int position) throws Exception {
        // Building a target on the view reads back the request Glide stored on it, and the
        // request's private field "model" holds the address it was asked to load; this relies on
        // that field name inside Glide.
        Request request = new DrawableImageViewTarget((ImageView) row(position, R.id.noti_image)).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Taps a row and returns the arguments of the detail screen it opens, then goes back. */
    private Bundle openDetail(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        row(position, R.id.click_layout_notification_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(detail instanceof HomeDetailFragment);
        // Popping at once returns the list for the next row; the popped fragment object still
        // holds the arguments read below.
        home.getSupportFragmentManager().popBackStackImmediate();
        return detail.getArguments();
    }

    @Test
    public void listsTheUsersNotificationsAndRemovesOne() throws Exception {
        signIn();
        RecyclerView list = notifications();
        List<ListItem> items = onServer();
        // Row 0 is the alert, whose text is fixed rather than taken from a catalogue item.
        assertEquals("Welcome to Premiere! Your free trial has started.", text(0));
        assertEquals(items.get(1).name, text(1));
        assertEquals("Visit Show Page", label(1));
        // The row's image is the server's relative thumbnail path with the app's fixed media
        // prefix in front.
        assertEquals("https://s3.amazonaws.com/media-bucket/" + items.get(1).thumbnail_image, image(1));
        assertEquals("Watch Episode", label(3));
        assertEquals("https://s3.amazonaws.com/media-bucket/" + items.get(3).thumbnail_image, image(3));
        // Row 3 is the episode, the one row whose play overlay is checked as visible.
        assertTrue(row(3, R.id.notification_play_group).isShown());
        assertEquals("Visit Live Page", label(4));

        row(0, R.id.cross_icon_notification_item).performClick();
        // The count dropping to four shows the adapter updated; the server query after it shows
        // the removal was sent too, leaving the series first.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        List<ListItem> left = onServer();
        assertEquals(4, left.size());
        assertEquals("series", left.get(0).type);
    }

    @Test
    public void eachKindOpensItsScreen() {
        signIn();
        notifications();
        List<ListItem> items = onServer();
        Bundle series = openDetail(1);
        assertEquals(items.get(1).slug, series.getString("slug"));
        // A series row passes only its slug; a season row also passes the season label.
        assertEquals(null, series.getString("season"));
        Bundle season = openDetail(2);
        assertEquals(items.get(2).slug, season.getString("slug"));
        assertEquals(items.get(2).season, season.getString("season"));
        assertEquals("premiere-live", openDetail(4).getString("slug"));

        // The episode row starts the player instead of a detail fragment, and the start may come
        // after an asynchronous step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        row(3, R.id.click_layout_notification_item).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first intent found, since getNextStartedActivity consumes it and
        // a later poll would return null.
        waitFor(() -> started.updateAndGet(i -> i != null ? i : shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(VideoPlayerActivity.class.getName(), started.get().getComponent().getClassName());
        PlayerData data = (PlayerData) started.get().getSerializableExtra("playerData");
        assertEquals(items.get(3).id, data.currentEpisode.id);
        assertEquals(items.get(3).series_slug, data.series_slug);
        // currentEpisodeIndex must point at the tapped episode within relatedEpisodes.
        assertEquals(data.currentEpisode.id, data.relatedEpisodes.get(data.currentEpisodeIndex).id);
    }
}
