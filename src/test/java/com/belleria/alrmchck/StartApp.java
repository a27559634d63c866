package com.belleria.alrmchck;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app in its host, Robolectric: the device gives it a battery state, the launcher entry of the
// manifest opens, and what its screen shows is printed. Run it with: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sent as sticky before launch, so the app can read an 85% charging, AC-plugged battery as
        // soon as it starts.
        context.sendStickyBroadcast(Device.battery(85, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_AC));
        Activity screen = Device.launch();
        Device.idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk. A view that is not VISIBLE hides its whole subtree. Buttons print too,
     * being TextViews.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
