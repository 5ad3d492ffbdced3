/*
 * Robolectric tests of the settings menu that HomeActivity's toolbar button opens. openMenu builds
 * a fully set-up HomeActivity, clicks the menu button and drains the main looper; tap does the
 * same for one menu item after moving the clock on. NotificationsFragmentTest imports both helpers
 * statically, so their behaviour is shared. The first test checks the version label, the two
 * outside links and the two inner screens. The second walks sign-out through its dialog, then
 * checks that the local token is gone, that the server no longer honours it, and that the
 * restarted Home behaves as a guest.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.callavio.premiereapp.Models.Response.UserInfoResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.SignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class NavigationFragmentTest extends StubTestBase {

    /**
     * The idle after the click runs work the click posted, such as a fragment commit, so the menu
     * is in place before any findViewById on it.
     */
    static HomeActivity openMenu() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.toolbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static void tap(HomeActivity home, int id) {
        // Moves the paused main looper's clock 700 ms forward first, so tasks delayed up to that
        // long have run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensItsScreensAndLinksAndShowsTheVersion() {
        signIn();
        HomeActivity home = openMenu();
        assertEquals("Premiere+ Version 1.0(1)", ((TextView) home.findViewById(R.id.premiere_text)).getText().toString());
        tap(home, R.id.help_new_center);
        // getNextStartedActivity removes the intent from the shadow's queue, so each later call
        // sees only activities started after this one.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.streaming-app.example/help-center", help.getDataString());
        tap(home, R.id.about);
        assertEquals("https://www.streaming-app.example/about", shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, R.id.account_detail);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountFragment);
        // Going back and idling pops the account screen, so the menu items can be found and tapped
        // again.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(home, R.id.nottification_detail);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment);
    }

    @Test
    public void signOutAsksLogsOutOnTheServerAndRestartsHomeAsGuest() {
        signIn();
        String token = AppPreferenceManager.getToken();
        HomeActivity home = openMenu();
        tap(home, R.id.signout_detail);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to sign out?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out is confirmed once Home starts finishing; the token must be empty by then.
        waitFor(home::isFinishing);
        assertEquals("", AppPreferenceManager.getToken());

        // The old token is put back only to ask the server with it, and clearAll then drops it
        // again so the guest Home below starts with no session.
        AppPreferenceManager.setToken(token);
        UserInfoResponse answer = ask(n -> ApiUtils.getUserInfo(RuntimeEnvironment.getApplication(), n));
        assertTrue(answer.error);
        AppPreferenceManager.clearAll();

        Intent restart = shadowOf(home).getNextStartedActivity();
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        // No looper idle follows this click, so the guest's menu button must start SignupActivity
        // during the click itself.
        guest.findViewById(R.id.toolbar_menu).performClick();
        assertEquals(SignupActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
