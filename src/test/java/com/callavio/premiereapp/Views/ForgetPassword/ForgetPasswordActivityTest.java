/*
 * Walks the password reset through its three steps inside one ForgetPasswordActivity, where each
 * step's field appears only after the previous step succeeds. The first test reaches the screen
 * through sign-up, login and the "click here" link. It reads the mailed code from the stub
 * server's mail log. After the reset it checks that the old password is refused and the new one
 * signs in. The second test checks that a wrong code leaves the code step shown along with the
 * server's message. Every step goes through the submit helper.
 */
package com.callavio.premiereapp.Views.ForgetPassword;

import static com.callavio.premiereapp.Views.LoginActivityTest.signInWith;
import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.next;
import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.openSignUp;
import static com.callavio.premiereapp.Views.SignupActivityTest.banner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Views.HomeActivity;
import com.callavio.premiereapp.Views.LoginActivity;
import com.callavio.premiereapp.Views.SignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class ForgetPasswordActivityTest extends StubTestBase {

    @Test
    public void codeFromTheMailSetsANewPassword() {
        String email = signIn();
        // Removes the stored token and user so the flow starts signed out; the account just
        // created still exists on the server.
        AppPreferenceManager.clearAll();
        SignupActivity signup = openSignUp();
        signup.findViewById(R.id.login).performClick();
        LoginActivity login = next(signup);
        login.findViewById(R.id.click_here).performClick();
        ForgetPasswordActivity forget = next(login);

        submit(forget, R.id.et_forget_email, email);
        waitFor(() -> forget.findViewById(R.id.et_forget_code).getVisibility() == View.VISIBLE);
        List<String> mail = stub.mailLog();
        // The last line in the mail log belongs to the newest mail; it must name the address, and
        // the code is the text after its last space.
        String line = mail.get(mail.size() - 1);
        assertTrue(line.contains(email));
        submit(forget, R.id.et_forget_code, line.substring(line.lastIndexOf(' ') + 1));
        waitFor(() -> forget.findViewById(R.id.et_forget_password).getVisibility() == View.VISIBLE);
        ((TextView) forget.findViewById(R.id.et_forget_confirm)).setText("NewSecret9");
        submit(forget, R.id.et_forget_password, "NewSecret9");
        // Success finishes the reset screen, which hands over to a LoginActivity showing the
        // success banner.
        waitFor(forget::isFinishing);

        LoginActivity reset = next(forget);
        assertEquals("Password Changed Successfully!",
                ((TextView) reset.findViewById(R.id.signin_text)).getText().toString());
        signInWith(reset, email, "Password1");
        // The banner only has to start with this text, because the server's message may continue
        // after it.
        waitFor(() -> banner(reset).startsWith("Invalid credentials"));
        signInWith(reset, email, "NewSecret9");
        // Signing in saves the user, so waiting on the stored e-mail confirms that the new
        // password was accepted.
        waitFor(() -> AppPreferenceManager.getUser().email.equals(email));
        assertTrue(next(reset) instanceof HomeActivity);
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        String email = signIn();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        submit(forget, R.id.et_forget_email, email);
        waitFor(() -> forget.findViewById(R.id.et_forget_code).getVisibility() == View.VISIBLE);
        submit(forget, R.id.et_forget_code, "wrong");
        waitFor(() -> "Invalid code.".equals(banner(forget)));
        // A refused code must leave the screen on the code step, so the user can try again.
        assertTrue(forget.findViewById(R.id.et_forget_code).getVisibility() == View.VISIBLE);
    }

    /**
     * First runs the main looper's delayed work of the next 700 ms, then fills the field and
     * clicks continue.
     */
    private static void submit(ForgetPasswordActivity forget, int field, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ((TextView) forget.findViewById(field)).setText(text);
        forget.findViewById(R.id.btn_forget_continue).performClick();
    }
}
