/*
 * Robolectric tests that drive the battery service with fake sticky battery broadcasts from
 * Device. They check the notification, when Alarm_Activity opens, and what the alarm and
 * battery-status dialog screens do. The helpers start the service through Device, so the After
 * method can destroy it; this keeps the static running flag and registered receivers from leaking
 * into the next test. The full and low levels are set in the shared "battery_status" preferences
 * before the service starts.
 */
package com.belleria.alrmchck;

import static com.belleria.alrmchck.Device.charging_ac;
import static com.belleria.alrmchck.Device.discharging;
import static com.belleria.alrmchck.Device.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.belleria.alrmchck.activities.Alarm_Activity;
import com.belleria.alrmchck.activities.Settings_Activity;
import com.belleria.alrmchck.activities.Widget_DialogActivity;
import com.belleria.alrmchck.service.Battery_Service_Class;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Battery_Service_Test {

    /**
     * Destroys every service started through Device, so isRunning and the registered receivers
     * start fresh in each test.
     */
    @After
    public void stop_services() {
        Device.stop_services();
    }

    /**
     * Robolectric only queues a startService intent; run_started_service builds, creates and
     * starts the service and returns the instance.
     */
    static Battery_Service_Class start_service() {
        Device.app().startService(new Intent(Device.app(), Battery_Service_Class.class));
        return Device.run_started_service(Battery_Service_Class.class);
    }

    /**
     * Pops the next started activity, so each alarm is seen once. Null means nothing opened since
     * the last call; anything else must be Alarm_Activity or the assertion fails.
     */
    static Intent next_alarm() {
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        if (started != null) {
            assertEquals(Alarm_Activity.class.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    /**
     * Counts registered receivers whose filter includes the battery-changed action. The tests use
     * it to check single registration and unregistration on destroy.
     */
    static int battery_receivers() {
        int count = 0;
        for (Object receiver : shadowOf(Device.app()).getRegisteredReceivers()) {
            IntentFilter filter = ((org.robolectric.shadows.ShadowApplication.Wrapper) receiver).getIntentFilter();
            count += filter.hasAction(Intent.ACTION_BATTERY_CHANGED) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void running_service_keeps_one_notification_and_stops_cleanly() {
        Battery_Service_Class service = start_service();
        // 1 is the service's NOTIFICATION_ID.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        charging_ac(85);
        NotificationManager manager = Device.app().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        // The title is the level plus "%". The AC plug with charging status picks the AC charger
        // text.
        assertEquals("85%", shadowOf(notification).getContentTitle().toString());
        assertEquals("Charging with AC Charger", shadowOf(notification).getContentText().toString());

        // started again, as the settings screen does
        service.onStartCommand(new Intent(), 0, 2);
        // A repeated start reaches only onStartCommand, so there is still one battery receiver and
        // one notification under the same id.
        assertEquals(1, battery_receivers());
        assertEquals(1, shadowOf(manager).size());

        discharging(50);
        // Discharging status falls through to the discharging text on the same notification.
        assertEquals("Discharging", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());

        // Destroying the service clears the flag, leaves the foreground, unregisters the receiver
        // and removes the notification.
        Device.stop_services();
        assertFalse(Battery_Service_Class.isRunning());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, battery_receivers());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void full_charge_alarm_opens_once_at_the_saved_level() {
        prefs().edit().putBoolean("full_charge_notify_enable", true).putInt("battery_level", 80).commit();
        start_service();
        // 70 is below the saved 80, so no alarm opens.
        charging_ac(70);
        assertNull(next_alarm());
        charging_ac(85);
        Intent alarm = next_alarm();
        // The alarm is started from the service, so it needs a new task.
        assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(prefs().getBoolean("alarmrang", false));
        assertTrue(prefs().getBoolean("Notified", false));
        // Notified is already true, so 86 opens nothing.
        charging_ac(86);
        assertNull(next_alarm());
    }

    /**
     * The level rules mirror the full alarm: 25 is above 20, 15 is at or below it, and 14 is
     * blocked by the Notified flag.
     */
    @Test
    public void low_battery_alarm_opens_once_at_the_saved_level() {
        prefs().edit().putBoolean("low_charge_notify_enable", true).putInt("low_battery_level", 20).commit();
        start_service();
        discharging(25);
        assertNull(next_alarm());
        discharging(15);
        next_alarm();
        assertTrue(prefs().getBoolean("Notified", false));
        discharging(14);
        assertNull(next_alarm());
        // the home screen's receiver keeps it once too, with the level it saves
        Home_Screen_Test.open_home();
        // Drops whatever the home screen started, such as its permission requests, so next_alarm
        // only sees alarms.
        shadowOf(Device.app()).clearNextStartedActivities();
        // The level rises to 30, but Notified stays true, so 14 and 13 still open nothing.
        prefs().edit().putInt("low_battery_level", 30).commit();
        discharging(14);
        discharging(13);
        assertNull(next_alarm());
        // charging at a low level is no low-battery alarm
        charging_ac(10);
        // The AC plug makes low false. The change from discharging also clears Notified, but the
        // full alarm is off, so nothing opens.
        assertNull(next_alarm());
    }

    /**
     * Both enable flags default to false, so neither 100 on AC nor 1 on battery counts.
     */
    @Test
    public void no_alarm_when_both_alarms_are_off() {
        start_service();
        charging_ac(100);
        discharging(1);
        assertNull(next_alarm());
    }

    @Test
    public void charger_change_arms_the_alarm_again() {
        prefs().edit().putBoolean("full_charge_notify_enable", true).putInt("battery_level", 80).commit();
        start_service();
        charging_ac(90);
        next_alarm();
        // The plug changes from AC to none, so check_alarm clears alarmrang and Notified.
        discharging(90);
        assertFalse(prefs().getBoolean("alarmrang", true));
        // USB counts as charging again. With the flags cleared, level 90 crosses the default 80
        // once more and the alarm opens again.
        Device.send_battery(90, android.os.BatteryManager.BATTERY_STATUS_CHARGING, android.os.BatteryManager.BATTERY_PLUGGED_USB);
        next_alarm();
    }

    /**
     * Enables the full alarm with its default level of 80, charges at 90, and builds
     * Alarm_Activity from the intent the service started.
     */
    static Alarm_Activity open_alarm() {
        prefs().edit().putBoolean("full_charge_notify_enable", true).commit();
        start_service();
        charging_ac(90);
        return Robolectric.buildActivity(Alarm_Activity.class, next_alarm()).setup().get();
    }

    /**
     * Registers the default alarm ringtone as 60-second media that is ready with no delay, so the
     * shadow media player can play it.
     */
    static void tone_plays() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.app(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * With vibration enabled, the alarm both plays and vibrates; the stop button ends both and
     * finishes the screen.
     */
    @Test
    public void alarm_screen_plays_the_tone_and_stop_closes_it() {
        tone_plays();
        prefs().edit().putBoolean("is_vibration_enabled", true).commit();
        Alarm_Activity alarm = open_alarm();
        assertTrue(alarm.player.isPlaying());
        assertTrue(shadowOf(Device.app().getSystemService(Vibrator.class)).isVibrating());

        alarm.findViewById(R.id.iv_stop_alarm).performClick();
        assertFalse(alarm.player.isPlaying());
        assertFalse(shadowOf(Device.app().getSystemService(Vibrator.class)).isVibrating());
        assertTrue(alarm.isFinishing());
    }

    /**
     * In silent ringer mode the tone stays off and the screen shows the silent-mode message.
     */
    @Test
    public void silent_mode_mutes_the_alarm_unless_allowed() {
        tone_plays();
        Device.app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Alarm_Activity alarm = open_alarm();
        assertFalse(alarm.player.isPlaying());
        TextView message = alarm.findViewById(R.id.txtNotifySilent);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Alarm sound disabled in silent mode ", message.getText().toString());

        // play_in_silent_mode lets a new alarm play despite the silent ringer.
        prefs().edit().putBoolean("play_in_silent_mode", true).commit();
        Device.stop_services();
        assertTrue(open_alarm().player.isPlaying());
    }

    /**
     * Repeat 2 and snooze 1 would ring again after a minute, which the call must prevent.
     */
    @Test
    public void call_stops_the_alarm_and_unplugging_closes_it() {
        tone_plays();
        prefs().edit().putInt("repeat_times_value", 2).putInt("snooze_duration_value", 1).commit();
        Alarm_Activity alarm = open_alarm();
        // A ringing call is delivered on the main looper, so idle runs before the check.
        shadowOf(Device.app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Device.idle();
        assertFalse(alarm.player.isPlaying());
        // no repeat during the call
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        assertFalse(alarm.player.isPlaying());

        // Power disconnected closes the alarm screen and clears both alarm flags, as the
        // assertions below show.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Device.idle();
        assertTrue(alarm.isFinishing());
        assertFalse(prefs().getBoolean("Notified", true));
        assertFalse(prefs().getBoolean("alarmrang", true));
    }

    /**
     * The player is stopped by hand; after the one-minute snooze, a repeat plays it again.
     */
    @Test
    public void repeat_and_snooze_ring_the_tone_again() {
        tone_plays();
        prefs().edit().putInt("repeat_times_value", 2).putInt("snooze_duration_value", 1).commit();
        Alarm_Activity alarm = open_alarm();
        Device.idle();
        assertTrue(alarm.player.isPlaying());
        // Stopping by hand, rather than with the stop button, leaves the repeat scheduled.
        alarm.player.stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        assertTrue(alarm.player.isPlaying());
    }

    /**
     * The notification's tap intent opens the battery-status dialog, which updates from later
     * battery broadcasts.
     */
    @Test
    public void notification_tap_opens_the_battery_status_dialog() {
        Battery_Service_Class service = start_service();
        // Reads the intent saved inside the notification's PendingIntent, which is what a tap
        // would launch.
        Intent tapped = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        Widget_DialogActivity dialog = Robolectric.buildActivity(Widget_DialogActivity.class, tapped).setup().get();
        charging_ac(50);
        assertEquals("50%", dialog.txtPercentage.getText().toString());
        assertEquals("Charging with AC Charger", dialog.tvChargingStatus.getText().toString());
        assertEquals("Approx 1 hr 40 mins to reach 100%",
                ((TextView) dialog.findViewById(R.id.tvEstimatedTime)).getText().toString());

        // The settings frame stops the service, opens Settings_Activity and closes the dialog.
        dialog.findViewById(R.id.fl_Settings_dialog_widget).performClick();
        assertEquals(Battery_Service_Class.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Settings_Activity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // A second dialog checks that tapping the area above the widget also closes it.
        Activity other = Robolectric.buildActivity(Widget_DialogActivity.class, tapped).setup().get();
        other.findViewById(R.id.ll_above_widegt_dialog).performClick();
        assertTrue(other.isFinishing());
    }
}
