/*
 * Tests the Account settings screen reached from Home's menu, with details and changes going
 * through the stub server. It covers the stored details and billing date, successful name, phone
 * and password changes, an e-mail change that signs the user out, local input checks, and a server
 * refusal. Changes return to the Account fragment in the container. Results are then checked on
 * screen, in stored preferences, and by signing in directly through the login API.
 */
package com.callavio.premiereapp.Views.SettingsFragment;

import static com.callavio.premiereapp.Views.SettingsFragment.NavigationFragmentTest.openMenu;
import static com.callavio.premiereapp.Views.SettingsFragment.NavigationFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Views.HomeActivity;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;

public class AccountFragmentTest extends StubTestBase {

    private HomeActivity home;

    @Before
    public void noBannerPending() {
        // ACCOUNT_CHANGE is static, so it is reset before each test and no value from an earlier
        // test affects which message the Account screen shows.
        GlobalVariables.ACCOUNT_CHANGE = 0;
    }

    private void account() {
        home = openMenu();
        tap(home, R.id.account_detail);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) home.findViewById(id)).setText(value);
    }

    /** Taps the change button and waits until the Account screen is back. */
    private void submit(int button) {
        tap(home, button);
        // A change is finished once the container holds the Account fragment again; the banner and
        // the fields are read after that.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountFragment);
    }

    private static boolean signsIn(String email, String password) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("email_or_username", email);
        body.put("password", password);
        // Calls the login API directly, skipping any screen; an answer without the error flag
        // means the pair was accepted.
        APIResponse answer = ask(n -> ApiUtils.login(RuntimeEnvironment.getApplication(), body, n));
        return !answer.error;
    }

    @Test
    public void accountShowsStoredDetailsAndNextBilling() {
        String email = signIn();
        account();
        assertEquals("E-mail : " + email, text(R.id.account_email));
        // A new account has no phone number, so the label is followed by nothing.
        assertEquals("Phone Number : ", text(R.id.phone_number_text));
        // Until a name is set, the display name shown is the account's e-mail.
        assertEquals("Display Name : " + email, text(R.id.account_display_name));
        // The expected end is one month after today, in US English; plusMonths moves a day that
        // the next month lacks to that month's last day, so the 31st can become the 30th.
        String next = LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
        waitFor(() -> text(R.id.next_billing_cycle).equals("Your next billing cycle ends on " + next));
    }

    @Test
    public void nameNumberAndPasswordChangesAreStoredAndReported() {
        String email = signIn();
        account();
        tap(home, R.id.edit_displayname);
        type(R.id.et_change_display_name, "Nightowl");
        submit(R.id.btn_change_display_name);
        assertEquals("Display name changed successfully.", text(R.id.message_other));
        assertTrue(home.findViewById(R.id.right_image).isShown());
        assertEquals("Display Name : Nightowl", text(R.id.account_display_name));
        assertEquals("Nightowl", AppPreferenceManager.getUser().username);

        tap(home, R.id.edit_phonenumber);
        ((CountryCodePicker) home.findViewById(R.id.ccp)).setCountryForPhoneCode(44);
        type(R.id.et_number, "7700900123");
        submit(R.id.btn_change_number);
        assertEquals("Phone number changed successfully.", text(R.id.message_other));
        assertEquals("Phone Number : +44 7700900123", text(R.id.phone_number_text));
        assertEquals("+44 7700900123", AppPreferenceManager.getUser().phone_number);

        tap(home, R.id.edit_password);
        type(R.id.et_change_password, "Moonlight9");
        type(R.id.et_change_confirm_password, "Moonlight9");
        submit(R.id.btn_changeconfirmpassword);
        assertEquals("Password changed successfully.", text(R.id.message_other));
        // The new password signs in and the old one no longer does, so the server really changed
        // it.
        assertTrue(signsIn(email, "Moonlight9"));
        assertFalse(signsIn(email, "Password1"));
        // the server keeps the new name: it signs in by display name too
        assertTrue(signsIn("Nightowl", "Moonlight9"));
    }

    @Test
    public void emailChangeSignsTheUserOut() {
        signIn();
        account();
        tap(home, R.id.edit_email);
        // nanoTime makes the new address unique on each run, so the server does not refuse it as
        // taken.
        String email = "moved" + System.nanoTime() + "@example.com";
        type(R.id.et_change_email, email);
        type(R.id.et_change_confirm_email, email);
        tap(home, R.id.btn_change_email);
        // An accepted e-mail change finishes Home, clears the stored token and starts Home again.
        waitFor(home::isFinishing);
        assertEquals("", AppPreferenceManager.getToken());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signsIn(email, "Password1"));
    }

    @Test
    public void changeScreensCheckTheirInput() {
        signIn();
        account();
        tap(home, R.id.edit_displayname);
        // "Bob" has three characters and "Bartholomew1234" has fifteen; both fall outside the
        // allowed display-name length, so the same message is shown twice.
        type(R.id.et_change_display_name, "Bob");
        tap(home, R.id.btn_change_display_name);
        assertEquals("Display name should be minimum of 6 characters and less than 12 characters.", text(R.id.message_other));
        type(R.id.et_change_display_name, "Bartholomew1234");
        tap(home, R.id.btn_change_display_name);
        assertEquals("Display name should be minimum of 6 characters and less than 12 characters.", text(R.id.message_other));

        home.onBackPressed();
        tap(home, R.id.edit_password);
        // Ten characters but no capital letter, so the password rule rejects it before the match
        // check.
        type(R.id.et_change_password, "moonlight9");
        type(R.id.et_change_confirm_password, "moonlight9");
        tap(home, R.id.btn_changeconfirmpassword);
        assertEquals("ERROR. Password must be at least 8 characters and should include one uppercase.", text(R.id.message_other));
        type(R.id.et_change_password, "Moonlight9");
        type(R.id.et_change_confirm_password, "Moonlight8");
        tap(home, R.id.btn_changeconfirmpassword);
        assertEquals("The passwords do not match Try again.", text(R.id.message_other));
        // Refused input keeps the user on the password screen instead of returning to Account.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChangePasswordFragment);
    }

    @Test
    public void refusedChangeShowsTheServerMessage() {
        // After two sign-ins the session belongs to the second account, so the first account's
        // e-mail is already owned by another user.
        String taken = signIn();
        signIn();
        account();
        tap(home, R.id.edit_email);
        type(R.id.et_change_email, taken);
        type(R.id.et_change_confirm_email, taken);
        tap(home, R.id.btn_change_email);
        waitFor(() -> text(R.id.message_other).equals("A user with this e-mail already exists."));
        // A refused change leaves the session in place; the user is not signed out.
        assertFalse(AppPreferenceManager.getToken().isEmpty());
    }
}
