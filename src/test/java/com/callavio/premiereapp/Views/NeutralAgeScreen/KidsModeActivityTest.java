package com.callavio.premiereapp.Views.NeutralAgeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.callavio.premiereapp.R;
import com.callavio.premiereapp.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KidsModeActivityTest extends StubTestBase {

    @Test
    public void launcherShowsParentAndKidsButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.callavio.premiereapp");
        assertEquals(KidsModeActivity.class.getName(), launch.getComponent().getClassName());
        KidsModeActivity activity = Robolectric.buildActivity(KidsModeActivity.class, launch).setup().get();
        Button parent = activity.findViewById(R.id.btn_parent);
        Button kids = activity.findViewById(R.id.btn_kids);
        assertTrue(parent.isShown() && kids.isShown());
        assertEquals("I am a parent", parent.getText().toString());
        assertEquals("Kids", kids.getText().toString());
    }
}
