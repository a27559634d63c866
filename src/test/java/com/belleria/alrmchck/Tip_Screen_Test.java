package com.belleria.alrmchck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.belleria.alrmchck.activities.Home_Activity;
import com.belleria.alrmchck.activities.Tip_Notification_Acivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Tip_Screen_Test {

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
    }

    @Test
    public void launcher_opens_the_tip_and_keeps_its_checkbox() throws Exception {
        Activity tip = launch();
        assertTrue(tip instanceof Tip_Notification_Acivity);
        ((CheckBox) tip.findViewById(R.id.cb_selected)).performClick();
        assertTrue(tip.getSharedPreferences("battery_status", 0).getBoolean("is_tutorial_checked", false));
        assertTrue(((CheckBox) launch().findViewById(R.id.cb_selected)).isChecked());
    }

    @Test
    public void done_and_back_open_the_home_screen() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Activity tip = launch();
        tip.findViewById(R.id.btn_done).performClick();
        assertEquals(Home_Activity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tip.isFinishing());
    }
}
