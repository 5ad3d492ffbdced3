/*
 * Robolectric tests of sign-up: a new address registers and leads to Home, the form's checks
 * report one message at a time in a fixed order, and an address already registered shows the
 * server's message. fill types the fields, sets the terms box and presses continue; banner reads
 * the message view and is public so other tests can reuse it. Sign-up is opened through
 * KidsModeActivityTest's openSignUp and left through its next.
 */
package com.callavio.premiereapp.Views;

import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.next;
import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.openSignUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SignupActivityTest extends StubTestBase {

    @Test
    public void newEmailRegistersAndOpensHome() {
        // Clearing stored preferences first means no earlier session's token or user can satisfy
        // the checks below.
        AppPreferenceManager.clearAll();
        SignupActivity signup = openSignUp();
        fill(signup, "new.user@example.com", "Password1", true);
        // Registration is complete once the stored user carries the new address; a token must have
        // been stored with it.
        waitFor(() -> AppPreferenceManager.getUser().email.equals("new.user@example.com"));
        assertFalse(AppPreferenceManager.getToken().isEmpty());
        HomeActivity home = next(signup);
        assertFalse(home.isFinishing());
    }

    @Test
    public void validationMessagesComeInOrder() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each case corrects the one field the case before it failed on, so each message shows
        // only the first failing check: empty email, bad email, empty password, weak password,
        // then terms unchecked.
        String[][] cases = {
                {"", "", "E-mail field is required."},
                {"someone", "", "Please provide a valid email."},
                {"someone@example.com", "", "Password field is required."},
                {"someone@example.com", "password1",
                        "ERROR. Password must be at least 8 characters and should include one uppercase."},
                {"someone@example.com", "Password1", "Please check the terms and privacy."}};
        for (String[] c : cases) {
            // Terms stay unchecked in every case, so even the last, otherwise valid form stops at
            // the terms message.
            fill(signup, c[0], c[1], false);
            assertEquals(c[2], banner(signup));
        }
        // No case may leave the screen, so nothing was started.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void takenEmailShowsTheServersMessage() {
        // signIn returns the address of an account that already exists, which sign-up must reject.
        String email = signIn();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(signup, email, "Password1", true);
        // The server's refusal arrives asynchronously, so the message is awaited rather than read
        // at once.
        waitFor(() -> "A user with this e-mail already exists.".equals(banner(signup)));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    private static void fill(SignupActivity signup, String email, String password, boolean terms) {
        // The 700 ms advance lets delayed work from an earlier click run before the fields change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ((TextView) signup.findViewById(R.id.et_email)).setText(email);
        ((TextView) signup.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) signup.findViewById(R.id.check_over)).setChecked(terms);
        signup.findViewById(R.id.btn_signup_continue).performClick();
    }

    public static String banner(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.message_other)).getText().toString();
    }
}
