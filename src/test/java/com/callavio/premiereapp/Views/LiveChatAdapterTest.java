/*
 * Checks under Robolectric that the live chat adapter shows a UTC timestamp in the device's time
 * zone. The test forces the default zone, binds one row and reads the text of its time view.
 */
package com.callavio.premiereapp.Views;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.callavio.premiereapp.Models.LiveDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LiveChatAdapterTest {

    /** The chat server's times are UTC; a row shows them in the device's zone. */
    @Test
    public void messageTimeIsShownInTheDevicesZone() {
        // The default zone is shared by the whole process, so it is saved here and restored in
        // finally; without that, later tests would run in GMT+02:00.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            LiveChatAdapter adapter = new LiveChatAdapter(new ArrayList<>(Arrays.asList(
                    new LiveDataModel("viewer", "2024-01-02T15:04:05.000Z", "hi"))));
            LiveChatAdapter.MyViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(row, 0);
            // 15:04:05Z plus two hours is 17:04, which a 12-hour clock shows as 05:04 PM, after
            // the abbreviated month and day.
            assertEquals("Jan. 02, 05:04 PM", row.time.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
