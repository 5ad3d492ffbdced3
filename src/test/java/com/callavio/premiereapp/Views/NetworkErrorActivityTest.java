/*
 * Checks that signing in with no active network opens the network error screen instead of calling
 * the server. It also checks that the screen's image loads and that its Got it button leads to
 * Home.
 */
package com.callavio.premiereapp.Views;

import static com.callavio.premiereapp.Views.LoginActivityTest.signInWith;
import static com.callavio.premiereapp.Views.NeutralAgeScreen.KidsModeActivityTest.next;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NetworkErrorActivityTest extends StubTestBase {

    @Test
    public void offlineSignInOpensTheErrorScreenAndGotItGoesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network info, the app finds no connection when the sign-in button is
        // pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        signInWith(login, "someone@example.com", "Password1");

        NetworkErrorActivity error = next(login);
        ImageView image = error.findViewById(R.id.GifImageView_net);
        // The image loads asynchronously, so the test waits for a drawable before pressing the
        // button.
        waitFor(() -> image.getDrawable() != null);
        error.findViewById(R.id.btn_got_it).performClick();
        HomeActivity home = next(error);
        assertFalse(home.isFinishing());
    }
}
