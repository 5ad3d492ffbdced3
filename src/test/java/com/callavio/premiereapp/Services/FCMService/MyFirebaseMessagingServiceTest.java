/*
 * Drives the messaging service with the same broadcast intents the Firebase library hands it, and
 * then follows the results into the app's screens. A token refresh must be stored even when no
 * screen has set up the preferences. Each notification message must be posted, while a data-only
 * message posts nothing. The extras that a notification carries must route HomeActivity to a
 * series detail, the player, a season tab or the live screen. The message helper builds every
 * intent, and the home helper reuses it to launch HomeActivity directly with those extras. The
 * static LIVE_NOW flag is reset at the end so it does not carry over into other tests.
 */
package com.callavio.premiereapp.Services.FCMService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.callavio.premiereapp.Views.LiveVideoActivity;
import com.callavio.premiereapp.Views.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyFirebaseMessagingServiceTest extends StubTestBase {

    @Test
    public void seriesMessageTapEndsOnThatSeriesDetail() throws Exception {
        // Stores a token and user from the stub server, so the HomeActivity launched later loads
        // the series as a signed-in user.
        signIn();
        // The host may start the service in a process where no screen has set up the preferences.
        Field preferences = AppPreferenceManager.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        // The null receiver works because the field is static; from here on the service must store
        // the token without a preference manager set up by a screen.
        preferences.set(null, null);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The library routes this action and its "token" extra to the service's token callback,
        // whose result the next assertion reads back.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1"));
        assertEquals("fcm-1", AppPreferenceManager.getFCMToken());

        // The gcm.n keys form the notification part of the payload; type and slug travel as data
        // for the tap intent.
        service.handleIntent(message("gcm.n.e", "1", "gcm.n.body", "New series: Harbor Lights",
                "type", "series", "slug", "harbor-lights"));
        service.handleIntent(message("gcm.n.e", "1", "gcm.n.body", "New series: City of Glass",
                "type", "series", "slug", "city-of-glass"));
        List<Notification> posted = notifications(service);
        // Exactly two posted notifications shows that the second message did not replace the
        // first.
        assertEquals(2, posted.size());
        // The shadow's list order is not relied on, so the Harbor Lights notification is picked
        // out by its body text.
        Notification first = posted.stream().filter(n -> "New series: Harbor Lights".equals(
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())).findFirst().get();
        assertEquals("admin_channel", first.getChannelId());
        // The saved intent is the one wrapped inside the notification's PendingIntent, so it is
        // what a tap would launch.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // Retrofit answers on the main looper, so this polls until the container holds the detail
        // screen and its title matches the slug's series.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeDetailFragment
                && "Harbor Lights".equals(((TextView) home.findViewById(R.id.slug_info)).getText().toString()));
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Without any gcm.n keys the message has no notification part, so nothing may be posted.
        service.handleIntent(message("type", "series", "slug", "harbor-lights"));
        assertTrue(notifications(service).isEmpty());
    }

    @Test
    public void episodeSeasonAndLiveExtrasOpenTheirScreens() {
        signIn();
        HomeActivity home = home("type", "episode", "slug", "harbor-lights-s2e3", "name", "Homecoming",
                "series_slug", "harbor-lights", "video", "harbor-lights/s2e3.m3u8");
        // Read straight after setup with no wait, so the episode extras must start the player
        // during HomeActivity's own setup.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("harbor-lights-s2e3", ((PlayerData) player.getSerializableExtra("playerData")).currentEpisode.slug);
        VideoPlayerActivity playing = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        assertEquals("Homecoming", ((TextView) playing.findViewById(R.id.episode_name)).getText().toString());

        HomeActivity season = home("type", "season", "slug", "harbor-lights", "season_name", "Season 2");
        // Fog Bank must appear from the requested Season 2, while The Ferry must not be shown.
        waitFor(() -> shows(season, "Fog Bank"));
        assertFalse(shows(season, "The Ferry"));

        HomeActivity live = home("type", "live", "slug", "premiere-live");
        assertEquals(LiveVideoActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // LIVE_NOW is a static flag that outlives this test; clearing it keeps later tests from
        // starting in the live state.
        GlobalVariables.LIVE_NOW = false;
    }

    /**
     * Takes keys and values alternately, so ("type", "series", "slug", "x") gives two extras; an
     * odd count throws on the missing value.
     */
    private static Intent message(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private static HomeActivity home(String... extras) {
        // setClass aims the RECEIVE intent at HomeActivity while keeping its string extras, just
        // as a notification tap delivers them.
        Intent intent = message(extras).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches a TextView whose text contains the string, ignoring case; only
     * views inside the fragment container are searched.
     */
    private static boolean shows(HomeActivity home, String text) {
        ArrayList<View> found = new ArrayList<>();
        home.findViewById(R.id.container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
