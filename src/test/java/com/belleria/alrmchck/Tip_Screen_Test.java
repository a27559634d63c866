/*
 * Checks the screen the launcher opens first, Tip_Notification_Acivity. Its checkbox is saved as
 * is_tutorial_checked in the battery_status preferences and shows checked on the next launch. Both
 * its done button and a back press start Home_Activity and finish the tip.
 */
package com.belleria.alrmchck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.belleria.alrmchck.activities.Home_Activity;
import com.belleria.alrmchck.activities.Tip_Notification_Acivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Tip_Screen_Test {

    @Test
    public void launcher_opens_the_tip_and_keeps_its_checkbox() throws Exception {
        Activity tip = Device.launch();
        assertTrue(tip instanceof Tip_Notification_Acivity);
        ((CheckBox) tip.findViewById(R.id.cb_selected)).performClick();
        assertTrue(tip.getSharedPreferences("battery_status", Context.MODE_PRIVATE).getBoolean("is_tutorial_checked", false));
        assertTrue(((CheckBox) Device.launch().findViewById(R.id.cb_selected)).isChecked());
    }

    @Test
    public void done_and_back_open_the_home_screen() throws Exception {
        // Device.wait_past_double_tap comes before the done click and again before the back press,
        // so each action gets its own wait.
        Device.wait_past_double_tap();
        Activity tip = Device.launch();
        tip.findViewById(R.id.btn_done).performClick();
        assertEquals(Home_Activity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tip.isFinishing());

        tip = Device.launch();
        Device.wait_past_double_tap();
        tip.onBackPressed();
        assertEquals(Home_Activity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tip.isFinishing());
    }
}
