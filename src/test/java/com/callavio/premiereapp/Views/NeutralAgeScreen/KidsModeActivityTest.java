/*
 * Walks the app's entry screens: the manifest launcher with its parent and kids buttons, the
 * birth-year age gate and the get-parent screen, each of which can lead to sign-up. The static
 * helpers launch the launcher the way the host does, reach sign-up the short way and build
 * whichever activity was just started. Other test classes reuse these helpers to reach sign-up and
 * to follow screen changes. Years are computed from the current calendar year, so the adult and
 * minor cases stay at 18 and 17 in any year.
 */
package com.callavio.premiereapp.Views.NeutralAgeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;
import com.callavio.premiereapp.Views.SignupActivity;
import com.chaos.view.PinView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

public class KidsModeActivityTest extends StubTestBase {

    @Test
    public void launcherShowsParentAndKidsButtons() {
        KidsModeActivity activity = launch();
        Button parent = activity.findViewById(R.id.btn_parent);
        Button kids = activity.findViewById(R.id.btn_kids);
        assertTrue(parent.isShown() && kids.isShown());
        assertEquals("I am a parent", parent.getText().toString());
        assertEquals("Kids", kids.getText().toString());
    }

    @Test
    public void ageGateOpensSignUpForAnAdultAndForGetParent() {
        KidsModeActivity kidsMode = launch();
        kidsMode.findViewById(R.id.btn_parent).performClick();
        NeutralAgeActivity age = next(kidsMode);
        // A three-digit year does not bring up the confirmation dialog, so the gate waits for a
        // full year.
        enterYear(age, "199");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The current year minus 18 is accepted as an adult; confirming the dialog starts sign-up.
        enterYear(age, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 18));
        confirm();
        assertTrue(next(age) instanceof SignupActivity);

        // The same 700 ms idle used before each entry lets the launcher's delayed work settle
        // before its second button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        kidsMode.findViewById(R.id.btn_kids).performClick();
        GetParentActivity getParent = next(kidsMode);
        getParent.findViewById(R.id.btnGetParent).performClick();
        assertTrue(next(getParent) instanceof SignupActivity);
        // Back on the get-parent screen only finishes it, so the user returns to the launcher.
        getParent.findViewById(R.id.btn_back).performClick();
        assertTrue(getParent.isFinishing());
    }

    @Test
    public void yearUnder18AsksForAParent() {
        NeutralAgeActivity age = Robolectric.buildActivity(NeutralAgeActivity.class).setup().get();
        // The current year minus 17 counts as under 18: nothing is started and the gate shows its
        // parent-unlock message in place.
        enterYear(age, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 17));
        confirm();
        assertNull(shadowOf(age).getNextStartedActivity());
        assertTrue(age.findViewById(R.id.relative_signup).getVisibility() == View.VISIBLE);
        assertEquals("Please have a parent unlock the app.",
                ((TextView) age.findViewById(R.id.message_other)).getText().toString());
    }

    /** The launcher activity of the manifest, started as the host starts it. */
    static KidsModeActivity launch() {
        // The launch intent is resolved from the manifest, so the assertion fails if another
        // activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.callavio.premiereapp");
        assertEquals(KidsModeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(KidsModeActivity.class, launch).setup().get();
    }

    /** Sign-up reached from the launcher the short way: kids, then Get Parent. */
    public static SignupActivity openSignUp() {
        KidsModeActivity kidsMode = launch();
        kidsMode.findViewById(R.id.btn_kids).performClick();
        GetParentActivity getParent = next(kidsMode);
        getParent.findViewById(R.id.btnGetParent).performClick();
        return next(getParent);
    }

    /** Builds and shows the activity that the given one has just started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // The intent is taken off the shadow's queue; if nothing was started it is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target type comes from the caller's assignment and is not checked here, so a
            // wrong expectation fails as a ClassCastException at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, such as starting the next screen, before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterYear(NeutralAgeActivity age, String year) {
        // Lets 700 ms pass before typing so that delayed work posted when the screen opened does
        // not run over the entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ((PinView) age.findViewById(R.id.firstPinView)).setText(year);
        age.findViewById(R.id.btn_ok).performClick();
    }
}
