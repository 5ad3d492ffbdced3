/*
 * Tests the sign-in screen against the stub server: required-field messages, a successful sign-in
 * that stores the user and token and opens Home, and a refused password that shows the server's
 * text. signInWith fills the two fields and presses the button, and is also used by other tests.
 */
package com.callavio.premiereapp.Views;

import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.next;
import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.openSignUp;
import static com.callavio.premiereapp.Views.SignupActivityTest.banner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LoginActivityTest extends StubTestBase {

    @Test
    public void rightPairStoresTheSessionAndOpensHome() {
        // signIn supplies a working account with the password Password1; clearAll then drops the
        // stored session, so only this screen can bring it back.
        String email = signIn();
        AppPreferenceManager.clearAll();
        SignupActivity signup = openSignUp();
        signup.findViewById(R.id.login).performClick();
        LoginActivity login = next(signup);
        assertEquals("Sign In", ((TextView) login.findViewById(R.id.signin_text)).getText().toString());
        // With both fields empty, only the e-mail message is shown; the password check is reached
        // only once an e-mail is given.
        signInWith(login, "", "");
        assertEquals("E-mail field is required.", banner(login));
        signInWith(login, email, "");
        assertEquals("Password field is required.", banner(login));
        signInWith(login, email, "Password1");
        // The request answers asynchronously; the stored user's e-mail is polled until the session
        // is saved.
        waitFor(() -> AppPreferenceManager.getUser().email.equals(email));
        assertFalse(AppPreferenceManager.getToken().isEmpty());
        HomeActivity home = next(login);
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String email = signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWith(login, email, "Wrong1234");
        waitFor(() -> "Invalid credentials: wrong e-mail/username or password.".equals(banner(login)));
        // A refused sign-in starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    public static void signInWith(LoginActivity login, String email, String password) {
        // Lets 700 ms of main-looper time pass first so that delayed work posted when the screen
        // opened has run before the fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ((TextView) login.findViewById(R.id.et_loginemail)).setText(email);
        ((TextView) login.findViewById(R.id.et_loginpassword)).setText(password);
        login.findViewById(R.id.btn_server_login).performClick();
    }
}
