/*
 * A foreground service that keeps one ongoing notification showing the battery level and charge
 * state. It opens Alarm_Activity when a saved full or low level is crossed. onCreate registers a
 * battery-changed receiver and goes to the foreground with the current sticky state; each
 * broadcast rebuilds the notification under the same id and then runs check_alarm. Alarm state
 * lives in the "battery_status" preferences, where the "Notified" flag holds the alarm to one
 * firing until the charger state changes. onDestroy clears the running flag, removes the
 * notification and unregisters the receiver.
 */
package com.belleria.alrmchck.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belleria.alrmchck.R;
import com.belleria.alrmchck.activities.Alarm_Activity;
import com.belleria.alrmchck.activities.Widget_DialogActivity;

public class Battery_Service_Class extends Service {

    static final String CHANNEL_ID = "battery_status";
    static final int NOTIFICATION_ID = 1;
    /**
     * Static, so other screens can ask whether an instance exists. It is true from the end of
     * onCreate until onDestroy.
     */
    private static boolean is_running;
    SharedPreferences pref;
    SharedPreferences.Editor editor_pref;
    NotificationManager notificationManager;
    /**
     * Null until the first broadcast, so the first check never counts as a charger change.
     */
    Boolean was_charging;

    public static boolean isRunning() {
        return is_running;
    }

    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Uses the same id as the foreground notification, so each broadcast replaces that
            // notification instead of adding another.
            notificationManager.notify(NOTIFICATION_ID, build_notification(intent));
            check_alarm(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                    intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        pref = getSharedPreferences("battery_status", Context.MODE_PRIVATE);
        editor_pref = pref.edit();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, where a notification needs one before it
        // is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery intent, or
        // null if there is none. The empty-Intent fallback gives a 0% notification with the
        // discharging text.
        Intent battery = registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        startForeground(NOTIFICATION_ID, build_notification(battery != null ? battery : new Intent()));
        is_running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates a sticky service after killing it. Repeated starts reach only this
        // method, not onCreate, so the receiver stays registered once.
        return START_STICKY;
    }

    public Notification build_notification(Intent battery) {
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int charging_text = R.string.discharging;
        // Only the charging status picks a charger text; a full battery on AC, for example, gets
        // the discharging text.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                charging_text = R.string.charging_with_ac;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                charging_text = R.string.charging_with_usb;
            } else {
                charging_text = R.string.charging;
            }
        }
        // Tapping the notification opens the battery-status dialog
        PendingIntent open_dialog = PendingIntent.getActivity(this, 0,
                new Intent(this, Widget_DialogActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.battery_full_charging)
                .setContentTitle(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%")
                .setContentText(getString(charging_text))
                .setContentIntent(open_dialog)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    // Opens the alarm once per crossing of the saved levels; a change of charger state arms it again
    public void check_alarm(int level, int plugged) {
        // Only AC or USB counts as charging. A wireless plug is neither charging nor 0, so it
        // raises neither alarm.
        boolean charging = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        if (was_charging != null && was_charging != charging) {
            editor_pref.putBoolean("Notified", false);
            editor_pref.putBoolean("alarmrang", false);
            editor_pref.commit();
        }
        was_charging = charging;
        boolean full = charging && pref.getBoolean("full_charge_notify_enable", false)
                && level >= pref.getInt("battery_level", 80);
        boolean low = plugged == 0 && pref.getBoolean("low_charge_notify_enable", false)
                && level <= pref.getInt("low_battery_level", 20);
        // Example: the full alarm is on at level 80. At 85 on AC, full is true and Notified is
        // false, so the alarm opens. At 86, Notified is true and the method returns. Unplugging
        // changes was_charging and clears Notified again.
        if (pref.getBoolean("Notified", false) || !(full || low)) {
            return;
        }
        if (full) {
            editor_pref.putBoolean("alarmrang", true);
        }
        editor_pref.putBoolean("Notified", true);
        editor_pref.commit();
        Intent alarm = new Intent(this, Alarm_Activity.class);
        // Starting an activity from a service context needs a new task.
        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alarm);
    }

    @Override
    public void onDestroy() {
        is_running = false;
        // true also removes the ongoing notification.
        stopForeground(true);
        unregisterReceiver(batteryLevelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
