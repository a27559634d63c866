/*
 * Helpers that stand in for the device in the Robolectric tests. They send fake battery
 * broadcasts, run the main looper, advance the clock and open the launcher screen. Services go
 * through run_started_service into the static running_services list. Each test class must call
 * stop_services after every test, or service instances and their receivers stay alive into the
 * next test.
 */
package com.belleria.alrmchck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The device's part under Robolectric: the battery, the clock, and running the services the app starts
public final class Device {
    /**
     * Static and shared by all tests; only stop_services empties it.
     */
    static final List<ServiceController<?>> running_services = new ArrayList<>();

    // Opens the activity that the manifest names as the launcher entry
    static Activity launch() throws Exception {
        // Resolves the launcher activity from the manifest, so the test follows whatever the
        // manifest names.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same preferences file that Battery_Service_Class reads its alarm settings from.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("battery_status", Context.MODE_PRIVATE);
    }

    public static Intent battery(int level, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // With scale 100, level is already a percentage.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // The tests expect these values on screen: 4200 mV shows as "4.2 V" and 300 tenths of a
        // degree as "30.0 ℃".
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
        return intent;
    }

    public static void send_battery(int level, int status, int plugged) {
        // Sticky, so a receiver registered later, such as the service in onCreate, still gets the
        // latest state.
        app().sendStickyBroadcast(battery(level, status, plugged));
        // Delivers the broadcast to receivers before returning.
        idle();
    }

    static void charging_ac(int level) {
        // Status and plug together make check_alarm count AC as charging.
        send_battery(level, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
    }

    static void discharging(int level) {
        // Plug 0 means on battery, which the low-battery alarm requires.
        send_battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
    }

    public static void idle() {
        // Runs every task queued on the main looper, including broadcast delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The screens ignore a second tap within a second of the last one
    static void wait_past_double_tap() {
        // Two seconds clears the one-second window with margin.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idle();
    }

    // Runs the service that the app last asked to start, as Android would
    static <T extends Service> T run_started_service(Class<T> type) {
        // Pops the oldest queued start intent, so each start is run once.
        Intent started = shadowOf(app()).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        running_services.add(controller);
        return controller.get();
    }

    static void stop_services() {
        for (ServiceController<?> controller : running_services) {
            // destroy runs onDestroy, which clears the running flag and unregisters receivers.
            controller.destroy();
        }
        running_services.clear();
    }
}
