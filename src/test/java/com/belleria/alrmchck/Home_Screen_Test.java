/*
 * Robolectric tests of Home_Activity. They cover the live battery facts from broadcasts, the
 * notification toggle that starts and stops the battery service, the wheels that save alarm
 * levels, the overlay and battery-optimisation permission requests, the rate-us prompt and the
 * notification tutorial. They share the "battery_status" preferences through Device. The After
 * method destroys any service a test ran, so service state does not carry over.
 */
package com.belleria.alrmchck;

import static com.belleria.alrmchck.Device.charging_ac;
import static com.belleria.alrmchck.Device.discharging;
import static com.belleria.alrmchck.Device.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.alrmchck.WheelView.HorizontalWheelView;
import com.belleria.alrmchck.activities.Home_Activity;
import com.belleria.alrmchck.service.Battery_Service_Class;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Home_Screen_Test {

    /**
     * Destroys services a test ran, so the static running flag resets.
     */
    @After
    public void stop_services() {
        Device.stop_services();
    }

    /**
     * Idling runs work the screen posted to the main looper during setup, so checks see the
     * settled screen. Battery_Service_Test uses this too.
     */
    static Home_Activity open_home() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Device.idle();
        return home;
    }

    static String text(Home_Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the battery picture's drawable was made from, so it can be compared
     * with R.drawable ids.
     */
    static int picture(Home_Activity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.imgBattery)).getDrawable()).getCreatedFromResId();
    }

    // Drags across the view by the given number of its widths
    static void drag(View view, float widths) {
        // Runs queued main-looper work before reading the view's width.
        Device.idle();
        long now = SystemClock.uptimeMillis();
        // Touches down at x 0 and moves to widths times the view width. On a HorizontalWheelView
        // one width is a full 360-degree turn, so 3 or -3 widths always reach a clamp.
        float to_x = view.getWidth() * widths;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to_x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to_x, 10, 0));
    }

    @Test
    public void battery_broadcast_shows_the_live_facts() {
        Home_Activity home = open_home();
        charging_ac(85);
        assertEquals("85%", text(home, R.id.txtPercentage));
        // Temperature 300 and voltage 4200 come from Device.battery.
        assertEquals("30.0 \u2103", text(home, R.id.txtTemperature));
        assertEquals("4.2 V", text(home, R.id.txtVoltage));
        assertEquals("Li-ion", text(home, R.id.txtTechnology));
        assertEquals("Charging with AC Charger", text(home, R.id.txtStatus));
        // 85% while charging picks the eight-charging picture.
        assertEquals(R.drawable.battery_eight_charging, picture(home));
        assertEquals("30 m ", text(home, R.id.tv_remaining_time_status));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_remaining_time_status).getVisibility());

        // USB at 9% shows the USB text and the empty charging picture.
        Device.send_battery(9, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Charging with USB Cable", text(home, R.id.txtStatus));
        assertEquals(R.drawable.battery_empty_charging, picture(home));

        discharging(40);
        assertEquals("Discharging", text(home, R.id.txtStatus));
        assertEquals("40%", text(home, R.id.tv_percentage_discharging));
        assertEquals(R.drawable.battery_four_uncharge, picture(home));
        assertEquals(View.GONE, home.findViewById(R.id.tv_remaining_time_status).getVisibility());

        // Full status on AC shows the fully-charged text and picture.
        Device.send_battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("Fully charged, please remove the charger and save energy.", text(home, R.id.txtStatus));
        assertEquals(R.drawable.battery_full_uncharge, picture(home));
    }

    /**
     * Opening home with notifications not yet turned off starts the service; run_started_service
     * pops that start and runs it.
     */
    @Test
    public void notification_toggle_starts_and_stops_the_service() {
        Home_Activity home = open_home();
        View toggle = home.findViewById(R.id.iv_enable_notification);
        assertTrue(toggle.isShown());
        assertFalse(home.findViewById(R.id.ripple_layout).isShown());
        // Runs the start the home screen queued.
        Battery_Service_Class service = Device.run_started_service(Battery_Service_Class.class);
        assertTrue(Battery_Service_Class.isRunning());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        charging_ac(60);
        assertTrue(toggle.isShown());
        // Turning the toggle off saves false and asks Android to stop the service.
        toggle.performClick();
        assertFalse(prefs().getBoolean("is_notification_enabled", true));
        Intent stopped = shadowOf(Device.app()).getNextStoppedService();
        assertEquals(Battery_Service_Class.class.getName(), stopped.getComponent().getClassName());
        // Robolectric records the stop but does not destroy the service, so the test destroys it
        // here.
        Device.stop_services();
        assertFalse(Battery_Service_Class.isRunning());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_status_disabled_notification).getVisibility());
        assertTrue(home.findViewById(R.id.ripple_layout).isShown());
        assertTrue(toggle.isShown());

        // Turning the toggle back on saves true and queues a new start.
        toggle.performClick();
        assertTrue(prefs().getBoolean("is_notification_enabled", false));
        Device.run_started_service(Battery_Service_Class.class);
        assertTrue(Battery_Service_Class.isRunning());
        assertEquals(View.GONE, home.findViewById(R.id.tv_status_disabled_notification).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ripple_layout).getVisibility());
        assertTrue(toggle.isShown());
    }

    /**
     * The wheel's clamps map to the ends of the full-charge range: 3 widths right shows 100%, 3
     * widths left shows 51%, and both are saved.
     */
    @Test
    public void full_charge_toggle_and_wheel_save_the_level() {
        prefs().edit().putInt("battery_level", 90).commit();
        Home_Activity home = open_home();
        assertEquals("90%", text(home, R.id.full_battery_text));

        home.findViewById(R.id.iv_enable_full_charging).performClick();
        assertTrue(prefs().getBoolean("full_charge_notify_enable", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.high_battery_percentage).getVisibility());

        HorizontalWheelView wheel = home.findViewById(R.id.full_batter_wheel);
        // The drag passes 360 degrees and clamps there, which the screen shows as 100%.
        drag(wheel, 3);
        assertEquals("100%", text(home, R.id.full_battery_text));
        assertEquals(100, prefs().getInt("battery_level", 0));
        drag(wheel, -3);
        assertEquals("51%", text(home, R.id.full_battery_text));
        assertEquals(51, prefs().getInt("battery_level", 0));

        // With the full alarm turned off, a further drag leaves the saved 51 unchanged.
        home.findViewById(R.id.iv_enable_full_charging).performClick();
        assertFalse(prefs().getBoolean("full_charge_notify_enable", true));
        drag(wheel, 1);
        assertEquals(51, prefs().getInt("battery_level", 0));
    }

    /**
     * The low wheel's ends are 50% and 1%; 20 is shown when nothing is saved.
     */
    @Test
    public void low_battery_toggle_and_wheel_save_the_level() {
        Home_Activity home = open_home();
        assertEquals("20%", text(home, R.id.low_battery_text));
        home.findViewById(R.id.iv_enable_low_battery).performClick();
        assertTrue(prefs().getBoolean("low_charge_notify_enable", false));

        HorizontalWheelView wheel = home.findViewById(R.id.lowbattery_wheel);
        drag(wheel, 3);
        assertEquals("50%", text(home, R.id.low_battery_text));
        assertEquals(50, prefs().getInt("low_battery_level", 0));
        drag(wheel, -3);
        assertEquals("1%", text(home, R.id.low_battery_text));
        assertEquals(1, prefs().getInt("low_battery_level", 0));
    }

    /**
     * Opening home first asks for the overlay permission.
     */
    @Test
    public void start_asks_for_overlay_then_for_battery_optimisation() {
        Home_Activity home = open_home();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());

        // refused: the screen closes
        shadowOf(home).receiveResult(asked, 0, null);
        // Result code 0 while overlays are still refused closes the screen.
        assertTrue(home.isFinishing());

        // With overlays allowed, the first request is battery optimisation instead.
        ShadowSettings.setCanDrawOverlays(true);
        home = open_home();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void overlay_granted_in_settings_leads_to_battery_optimisation() {
        Home_Activity home = open_home();
        Intent asked = shadowOf(home).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(true);
        // The result arrives after overlays were allowed, so the screen stays open and asks about
        // battery optimisation.
        shadowOf(home).receiveResult(asked, 0, null);
        assertFalse(home.isFinishing());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * With both permissions already granted, opening home starts no activity.
     */
    @Test
    public void ignored_battery_optimisation_asks_nothing() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Device.app().getSystemService(android.os.PowerManager.class))
                .setIgnoringBatteryOptimizations(Device.app().getPackageName(), true);
        Home_Activity home = open_home();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void first_rate_us_prompt_counts_and_opens_the_store() {
        Home_Activity home = open_home();
        // Clears the permission request from opening, so the next started activity is the store
        // intent.
        shadowOf(home).clearNextStartedActivities();
        home.show_rate_us_dialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SharedPreferences rater = home.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        // The first prompt stores a first-launch time and a count of 1.
        assertTrue(rater.getLong("first_launch_date_time", 0) > 0);
        assertEquals(1, rater.getInt("total_launch_count", 0));

        // "Rate now" adds one to rate_count, opens the store page for the package, dismisses the
        // dialog and runs the callback.
        dialog.findViewById(R.id.rate_now).performClick();
        assertEquals(1, rater.getInt("rate_count", 0));
        assertEquals("market://details?id=com.belleria.alrmchck", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        // After the callback the test expects the home screen to finish.
        assertTrue(home.isFinishing());
    }

    /**
     * The never button counts, and the later button does not.
     */
    @Test
    public void rate_us_prompt_waits_a_day_and_counts_never_but_not_later() {
        Home_Activity home = open_home();
        home.show_rate_us_dialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_never).performClick();
        SharedPreferences rater = home.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        assertEquals(1, rater.getInt("never_count", 0));

        // Opening home again within a day shows no new dialog, and the screen finishes.
        Home_Activity again = open_home();
        Dialog last = ShadowDialog.getLatestDialog();
        again.show_rate_us_dialog();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());

        // Moves the last launch two days back: 2 × 86400000 ms.
        rater.edit().putLong("launch_date_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        open_home().show_rate_us_dialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_later).performClick();
        // total_launch_count is 2, not 3, because the blocked second prompt never reached
        // app_launched.
        assertEquals(2, rater.getInt("total_launch_count", 0));
        assertEquals(1, rater.getInt("never_count", 0));
        assertEquals(0, rater.getInt("rate_count", 0));
    }

    /**
     * With notifications off, the tutorial's tap target turns them on and shows the status text.
     */
    @Test
    public void notification_tutorial_tap_turns_notifications_on() throws Exception {
        prefs().edit().putBoolean("is_notification_enabled", false).commit();
        Home_Activity home = open_home();
        // Adds a TapTargetView as the decor's last child, which the next lines pick up.
        home.show_notification_wave();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        TapTargetView tap_target = (TapTargetView) decor.getChildAt(decor.getChildCount() - 1);

        // Robolectric lays out no tap target bounds, so the tap goes straight to the target's listener
        Field listener = TapTargetView.class.getDeclaredField("listener");
        // The listener field is private, so reflection reads it before the target click is invoked
        // directly.
        listener.setAccessible(true);
        ((TapTargetView.Listener) listener.get(tap_target)).onTargetClick(tap_target);
        assertTrue(prefs().getBoolean("is_notification_enabled", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtStatus).getVisibility());
    }
}
