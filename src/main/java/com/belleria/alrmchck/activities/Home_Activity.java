/*
 * Runs the home screen of a battery monitor: it shows live battery figures from the
 * ACTION_BATTERY_CHANGED broadcast, lets the user pick full-charge and low-battery thresholds on
 * two wheels, and turns a foreground battery service on or off. All settings and some runtime
 * flags live in the "battery_status" SharedPreferences through one shared editor; the receiver
 * writes CHARGING, Notified and the charge-rate sample keys, while the toggles write the enable
 * flags. onCreate has to bind the views and open the preferences before it registers the receiver,
 * because the receiver uses both on its first delivery. On launch it also asks for overlay
 * permission and then for exemption from battery optimization, one request leading to the next
 * through onActivityResult.
 */
package com.belleria.alrmchck.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belleria.alrmchck.InstalledSourceCheck;
import com.belleria.alrmchck.R;
import com.belleria.alrmchck.Utilsx.Apprater_class;
import com.belleria.alrmchck.Utilsx.RipplePulseLayout;
import com.belleria.alrmchck.Utilsx.Utils;
import com.belleria.alrmchck.WheelView.HorizontalWheelView;
import com.belleria.alrmchck.interfaces.On_Rateus_Dialog_Clicked;
import com.belleria.alrmchck.service.Battery_Service_Class;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Calendar;
import java.util.Locale;

/**
 * Single activity that owns every view, listener and preference write on the home screen; it also
 * publishes itself in a static field so other code can reach the running instance.
 */
public class Home_Activity extends AppCompatActivity {

    /**
     * Latest battery percentage from the receiver; it is static, so it keeps the last value after
     * this instance is gone.
     */
    static int level;
    Dialog back_dialog;
    /**
     * Full-charge threshold in percent, read from "battery_level"; onCreate turns it into the
     * full-charge wheel angle.
     */
    public int saved_battery_level;
    public int selected_snooze_position;
    public int saved_volume_level;
    public int saved_repeat_time;
    HorizontalWheelView full_batter_wheel;
    HorizontalWheelView lowbattery_wheel;
    SharedPreferences pref;
    LinearLayout ll_battery_status, low_battery_percentage, high_battery_percentage, high_battery_changer_ring, low_battery_changer_ring;
    FrameLayout iv_settings_icon;
    ImageView iv_enable_notification, iv_enable_low_battery, iv_enable_full_charging;
    public boolean is_vibration_enabled;
    public boolean is_play_in_silent_enabled;
    public boolean screen_status;
    public boolean play_on_call_enabled;
    public boolean is_notification_enabled;
    public boolean is_device_in_charge;
    RipplePulseLayout ripple_layout, ripple_layout_settings;
    TextView tv_charging_status, tv_status_disabled_notification, tv_time_left_title, tv_percentage_discharging;
    TextView tvNavAds;
    TextView tv_remaining_time_status;
    /**
     * Copy of the "Notified" flag; the receiver clears the stored flag when the level changes
     * while charging, or when the level rises above the low threshold while unplugged.
     */
    boolean is_notified_service = false;
    /**
     * Low-battery threshold in percent, read from "low_battery_level" with 20 as the default, both
     * for the wheel and for the Notified reset test in the receiver.
     */
    int saved_low_battery_level_service = 0;
    ImageView imgBatteryState;
    TextView txtTemp, txtVolt, txtTech, txtPercentage;
    String ringtone;
    Typeface font;
    /**
     * Uptime in milliseconds of the last settings tap; starting at 0 lets the first tap pass the
     * 1000 ms debounce once the device has been up for more than a second.
     */
    long mLastClickTime = 0;
    SharedPreferences.Editor editor_pref;
    /**
     * Request code for the overlay-permission screen, matched in onActivityResult; 123 serves the
     * same role for the battery-optimization screen.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    String TAG = "adsLog";

    /**
     * Shows a one-time tutorial spotlight on the notification toggle; because cancelable is false,
     * the overlay stays until the user taps the target itself.
     */
    public void show_notification_wave() {
        String title = getResources().getString(R.string.tutorial_title_zoom);
        SpannableString spannableString = new SpannableString(title);
        // The span runs from length minus length, which is 0, to the end, so the whole title is
        // underlined.
        spannableString.setSpan(new UnderlineSpan(), spannableString.length() - title.length(), spannableString.length(), 0);
        TapTargetView.showFor(this, TapTarget.forView(findViewById(R.id.iv_enable_notification), spannableString)
                .outerCircleColor(R.color.transparent)
                .outerCircleAlpha(0.0f)
                .targetCircleColor(R.color.notification_bg_transparent)
                .titleTextSize(20)
                .titleTypeface(font)
                .textTypeface(font)
                .titleTextColor(R.color.white)
                .descriptionTextSize(14)
                .descriptionTextColor(R.color.white)
                .textColor(R.color.white)
                .dimColor(R.color.transparent)
                .drawShadow(true)
                .cancelable(false)
                .tintTarget(false)
                .transparentTarget(true)
                .targetRadius(32), new TapTargetView.Listener() {
            // Tapping the spotlight turns notifications on exactly as the toggle's enable branch
            // does: it sets the toggle image and status texts and stores true, and it starts the
            // service only when CHARGING says the device is plugged in.
            public void onTargetClick(final TapTargetView tapTargetView) {
                super.onTargetClick(tapTargetView);
                iv_enable_notification.setImageResource(R.drawable.toggle_on);
                tv_charging_status.setVisibility(View.VISIBLE);
                tv_status_disabled_notification.setVisibility(View.GONE);
                is_notification_enabled = pref.getBoolean("is_notification_enabled", true);
                is_device_in_charge = pref.getBoolean("CHARGING", false);
                editor_pref.putBoolean("is_notification_enabled", true);
                if (is_device_in_charge) {
                    start_notification();
                }
                // A single commit saves the enable flag after start_notification has run.
                editor_pref.commit();
            }

            public void onOuterCircleClick(TapTargetView tapTargetView) {
                super.onOuterCircleClick(tapTargetView);
            }

            public void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
            }
        });
    }


    /**
     * Makes the ripple visible and animates it; this is the hint shown while charging with
     * notifications turned off.
     */
    public void show_wave_when_notification_disabled() {
        ripple_layout.setVisibility(View.VISIBLE);
        ripple_layout.startRippleAnimation();
    }

    /**
     * Stops the ripple first when the layout exists, then hides it, so no animation keeps running
     * behind a hidden view.
     */
    public void hide_wave_when_notification_enabled() {
        if (ripple_layout != null) {
            ripple_layout.stopRippleAnimation();
        }
        ripple_layout.setVisibility(View.GONE);
    }

    /**
     * Turns the full-charge wheel angle into a percent, shows it and saves it as "battery_level",
     * so the wheel and the stored threshold stay in step.
     */
    private void updateFullBatteryText() {


        // Dividing by 7.2 maps 360 degrees to 50 percent steps; onCreate applies the inverse,
        // (level - 50) * 7.2.
        float v = (float) (full_batter_wheel.getDegreesAngle() / 7.2);

        // Adds the 50 offset: an angle of 216 gives 216 / 7.2 = 30, then 30 + 50 = 80 percent,
        // which matches the default of 80 stored by onCreate.
        v += 50;
        String text = "";
        // Any angle that works out below 51, including 0 and negative angles, is shown and saved
        // as 51, so the full threshold never drops under 51; there is no upper clamp in this
        // method.
        if (v < 51) {
            text = String.format(Locale.US, "%.0f", (float) 51) + "%";
            ((TextView) findViewById(R.id.full_battery_text)).setText(text);
            // The value is formatted with "%.0f" in the US locale and parsed back, so 79.6 is
            // stored as 80 and the parse never sees a locale-specific digit or separator.
            editor_pref.putInt("battery_level", Integer.parseInt(String.format(Locale.US, "%.0f", (float) 51)));
            editor_pref.commit();
        } else {
            text = String.format(Locale.US, "%.0f", v) + "%";
            ((TextView) findViewById(R.id.full_battery_text)).setText(text);
            editor_pref.putInt("battery_level", Integer.parseInt(String.format(Locale.US, "%.0f", v)));
            editor_pref.commit();
        }

    }


    /**
     * Low-battery counterpart of updateFullBatteryText with no 50 offset: the angle divided by 7.2
     * gives the percent, so the default of 20 corresponds to 144 degrees.
     */
    private void updateLowBatteryText() {
        float v = (float) (lowbattery_wheel.getDegreesAngle() / 7.2);
        Log.e("in_service", " low level % :: " + v);
        String text = "";
        // Values under 1 are clamped to 1 percent, so a wheel at 0 degrees or turned backwards
        // never stores 0 as "low_battery_level"; the receiver treats a stored 0 as "always clear
        // Notified".
        if (v < 1) {
            text = String.format(Locale.US, "%.0f", (float) 1) + "%";
            ((TextView) findViewById(R.id.low_battery_text)).setText(text);

            // Stores the rounded percent the same way as the full-charge path, for example an
            // angle of 108 gives 15.
            editor_pref.putInt("low_battery_level", Integer.parseInt(String.format(Locale.US, "%.0f", (float) 1)));
            editor_pref.commit();
        } else {
            text = String.format(Locale.US, "%.0f", v) + "%";
            ((TextView) findViewById(R.id.low_battery_text)).setText(text);

            editor_pref.putInt("low_battery_level", Integer.parseInt(String.format(Locale.US, "%.0f", v)));
            editor_pref.commit();

        }

    }

    /**
     * Loads one native ad with the unit id from resources; the placeholder text stays visible
     * until an ad actually arrives, and nothing happens on failure because no failure listener is
     * set.
     */
    private void showNativeAds() {
        AdLoader adLoader = new AdLoader.Builder(Home_Activity.this, getString(R.string.ad_manager_native))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // Show the ad.
                        tvNavAds.setVisibility(View.GONE);
                        // 0xFFFFFF as an int has a zero alpha byte, so this background colour
                        // draws fully transparent.
                        ColorDrawable colorDrawable = new ColorDrawable(0xFFFFFF);
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                        TemplateView template = findViewById(R.id.my_template);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                    }
                })
                .build();
        // An empty ad-manager request with no targeting; the callback above runs on success.
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * Handles the two system screens opened by checkPermission and checkOptimization, each
     * identified by its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // The overlay grant is checked again on return rather than trusting resultCode;
            // without it the app shows a toast and leaves through onBackPressed, which finishes
            // the whole task.
            if (!Settings.canDrawOverlays(Home_Activity.this)) {
                Toast.makeText(Home_Activity.this, "Overlay permission required", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                // Once overlay permission is granted, the flow moves on to the
                // battery-optimization step, so the two requests always come in this order.
                openBatteryOptimizationDialog();
            }
        }

        // Return from the ignore-optimization screen; besides logging, the only action is an extra
        // permission dialog for one manufacturer.
        if (requestCode == 123) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            String packageName = getPackageName();
            boolean isWhiteListed = powerManager.isIgnoringBatteryOptimizations(packageName);
            Log.e("permission", " Build.MANUFACTURER :: " + Build.MANUFACTURER);
            Log.e("permission", " Build.MANUFACTURER.toLowerCase(Locale.ROOT) :: " + Build.MANUFACTURER.toLowerCase(Locale.ROOT));
            // Lower-casing with Locale.ROOT keeps the comparison independent of the device
            // language.
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                openXiaomiDialog();
            }
        }
    }

    /**
     * Opens the system request to ignore battery optimization, only on API 23 and later and only
     * while the package is not already exempt; the result comes back under request code 123.
     */
    private void checkOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isWhiteListed = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isWhiteListed) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request must carry a package: URI naming this app, or the system screen has
                // no target.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 123);
            }
        }

    }

    /**
     * Entry to the permission chain, called from onCreate: missing overlay permission opens its
     * settings screen, otherwise a missing optimization exemption opens the explanation flow;
     * below API 23 nothing is asked.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(Home_Activity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The result is handled in onActivityResult, which continues the chain with
                // openBatteryOptimizationDialog.
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                String packageName = getPackageName();
                boolean isWhiteListed = powerManager.isIgnoringBatteryOptimizations(packageName);
                if (!isWhiteListed) {
                    openBatteryOptimizationDialog();
                }
            }
        }
    }

    /**
     * Picks how to ask for the exemption by Build.BRAND: one brand first gets an explanatory
     * dialog with a brand-specific hint, while every other brand, including the three named ones,
     * goes straight to checkOptimization.
     */
    private void openBatteryOptimizationDialog() {

        Log.e("memory", " BRAND :: " + Build.BRAND);

        // equalsIgnoreCase lets the brand string match in any letter case.
        if (Build.BRAND.equalsIgnoreCase("Redmi")) {
          openDialog("Select -> No restrictions ");

        } else if (Build.BRAND.equalsIgnoreCase("realme")) {

            checkOptimization();

        } else if (Build.BRAND.equalsIgnoreCase("OnePlus")) {
            checkOptimization();

        } else if (Build.BRAND.equalsIgnoreCase("google")) {
            checkOptimization();

        } else {

            checkOptimization();
        }

    }

    /**
     * Non-cancelable dialog explaining background running, with the extra hint s appended; Allow
     * goes on to the system exemption request and Deny only closes the dialog.
     */
    private void openDialog(String s) {
        new AlertDialog.Builder(Home_Activity.this,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("Let app always run in background?")
                .setMessage("Allow " + getResources().getString(R.string.app_name) +
                        " to always run in the background may reduce battery life.\n\n" +
                        "You can change this later from Settings > Apps & notification. \n\n" +s)
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    // Allow hands over to checkOptimization, which itself does nothing if the
                    // exemption is already granted.
                    public void onClick(DialogInterface dialog, int which) {
                        checkOptimization();

                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Explains two extra permissions and, on Allow, opens one manufacturer's own permission
     * editor; it is reached only from the request-123 result when Build.MANUFACTURER matches that
     * maker.
     */
    private void openXiaomiDialog() {
        new AlertDialog.Builder(Home_Activity.this,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("Let app always run in background?")
                .setMessage("Allow " + getResources().getString(R.string.app_name) +
                        " to always run in the background may reduce battery life.\n\n" +
                        "You can change this later from Settings > Apps & notification. \n\n" +
                        "Allow -> Display pop-up windows while running in the background \n\n" +
                        "Allow -> Show on Lock screen")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {


                        // Explicit component launch: it only resolves where that system app and
                        // activity exist, otherwise startActivity throws
                        // ActivityNotFoundException.
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        // The editor reads which app to show from "extra_pkgname", so this app's
                        // package name is passed.
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivity(intent);

                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Static handle to the latest home instance, set in onCreate and never cleared here, so it can
     * point to a destroyed activity.
     */
    public static Activity current_homescreen_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before setContentView so other code sees this instance as early as possible.
        current_homescreen_activity = this;
        setContentView(R.layout.activity_homescreen);
        tvNavAds = findViewById(R.id.tv_navads);
        // Ads load only when InstalledSourceCheck.showAds is set; tvNavAds must already be bound
        // because the ad callback hides it.
        if (InstalledSourceCheck.showAds) {
            showNativeAds();
        }
        // Starts the overlay and optimization permission chain before the screen's views are
        // wired.
        checkPermission();

        back_dialog = new Dialog(Home_Activity.this);
        low_battery_percentage = findViewById(R.id.low_battery_percentage);
        high_battery_percentage = findViewById(R.id.high_battery_percentage);
        high_battery_changer_ring = findViewById(R.id.high_battery_changer_ring);
        low_battery_changer_ring = findViewById(R.id.low_battery_changer_ring);
        // All four threshold rows start hidden and are shown below only if their enable flag is
        // stored as true.
        low_battery_percentage.setVisibility(View.GONE);
        low_battery_changer_ring.setVisibility(View.GONE);
        high_battery_changer_ring.setVisibility(View.GONE);
        high_battery_percentage.setVisibility(View.GONE);
        iv_settings_icon = findViewById(R.id.iv_settings_icon);
        iv_enable_notification = findViewById(R.id.iv_enable_notification);
        ripple_layout = findViewById(R.id.ripple_layout);
        ripple_layout_settings = findViewById(R.id.ripple_layout_settings);
        tv_charging_status = findViewById(R.id.txtStatus);
        tv_status_disabled_notification = findViewById(R.id.tv_status_disabled_notification);
        tv_time_left_title = findViewById(R.id.tv_time_left_title);
        imgBatteryState = findViewById(R.id.imgBattery);
        txtTemp = findViewById(R.id.txtTemperature);
        txtVolt = findViewById(R.id.txtVoltage);
        txtTech = findViewById(R.id.txtTechnology);
        txtPercentage = findViewById(R.id.txtPercentage);
        tv_percentage_discharging = findViewById(R.id.tv_percentage_discharging);
        tv_remaining_time_status = findViewById(R.id.tv_remaining_time_status);
        full_batter_wheel = findViewById(R.id.full_batter_wheel);
        lowbattery_wheel = findViewById(R.id.lowbattery_wheel);
        iv_enable_low_battery = findViewById(R.id.iv_enable_low_battery);
        iv_enable_full_charging = findViewById(R.id.iv_enable_full_charging);

        // Private preference file shared with the receiver; editor_pref is the single editor every
        // write in this class goes through.
        pref = getSharedPreferences("battery_status", Context.MODE_PRIVATE);
        editor_pref = pref.edit();
        saved_low_battery_level_service = pref.getInt("low_battery_level", 20);
        is_notified_service = pref.getBoolean("Notified", false);

        // Each wheel rotation rewrites the shown percent and the stored threshold at once, so no
        // separate save step exists.
        full_batter_wheel.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {
                super.onRotationChanged(radians);

                updateFullBatteryText();

            }
        });

        lowbattery_wheel.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {
                super.onRotationChanged(radians);
                updateLowBatteryText();

            }
        });

        // Restores the full-charge toggle from "full_charge_notify_enable" (default false): the
        // image, whether the wheel can scroll, and the visibility of the rows.
        if (pref.getBoolean("full_charge_notify_enable", false)) {
            iv_enable_full_charging.setImageResource(R.drawable.toggle_on);
            full_batter_wheel.setHorizontalScrollActive(true);
            high_battery_percentage.setVisibility(View.VISIBLE);
            high_battery_changer_ring.setVisibility(View.VISIBLE);

        } else {
            iv_enable_full_charging.setImageResource(R.drawable.toggle_off);
            full_batter_wheel.setHorizontalScrollActive(false);
            high_battery_percentage.setVisibility(View.GONE);
            high_battery_changer_ring.setVisibility(View.GONE);

        }

        if (pref.getBoolean("low_charge_notify_enable", false)) {
            iv_enable_low_battery.setImageResource(R.drawable.toggle_on);
            lowbattery_wheel.setHorizontalScrollActive(true);
            low_battery_percentage.setVisibility(View.VISIBLE);
            low_battery_changer_ring.setVisibility(View.VISIBLE);

        } else {
            iv_enable_low_battery.setImageResource(R.drawable.toggle_off);
            lowbattery_wheel.setHorizontalScrollActive(false);
            low_battery_percentage.setVisibility(View.GONE);
            low_battery_changer_ring.setVisibility(View.GONE);
        }


        // Flips the full-charge alarm by reading the stored flag, not the image, so screen and
        // preference cannot drift apart; turning it off also locks the wheel.
        iv_enable_full_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pref.getBoolean("full_charge_notify_enable", false)) {
                    full_batter_wheel.setHorizontalScrollActive(false);
                    iv_enable_full_charging.setImageResource(R.drawable.toggle_off);
                    editor_pref.putBoolean("full_charge_notify_enable", false);
                    high_battery_changer_ring.setVisibility(View.GONE);
                    high_battery_percentage.setVisibility(View.GONE);

                } else {
                    full_batter_wheel.setHorizontalScrollActive(true);
                    iv_enable_full_charging.setImageResource(R.drawable.toggle_on);
                    editor_pref.putBoolean("full_charge_notify_enable", true);
                    high_battery_changer_ring.setVisibility(View.VISIBLE);
                    high_battery_percentage.setVisibility(View.VISIBLE);
                }
                // One commit covers the single flag write of either branch.
                editor_pref.commit();
            }
        });


        // Same flip logic for the low-battery alarm, keyed on "low_charge_notify_enable".
        iv_enable_low_battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (pref.getBoolean("low_charge_notify_enable", false)) {
                    lowbattery_wheel.setHorizontalScrollActive(false);
                    iv_enable_low_battery.setImageResource(R.drawable.toggle_off);
                    editor_pref.putBoolean("low_charge_notify_enable", false);
                    low_battery_percentage.setVisibility(View.GONE);
                    low_battery_changer_ring.setVisibility(View.GONE);

                } else {
                    lowbattery_wheel.setHorizontalScrollActive(true);
                    iv_enable_low_battery.setImageResource(R.drawable.toggle_on);
                    editor_pref.putBoolean("low_charge_notify_enable", true);
                    low_battery_percentage.setVisibility(View.VISIBLE);
                    low_battery_changer_ring.setVisibility(View.VISIBLE);
                }

                editor_pref.commit();
            }
        });


        // Bound here, before the receiver is registered, because the receiver changes its layout
        // params on every delivery.
        ll_battery_status = findViewById(R.id.ll_battery_status);
        is_device_in_charge = pref.getBoolean("CHARGING", false);
        is_notification_enabled = pref.getBoolean("is_notification_enabled", true);
        is_vibration_enabled = pref.getBoolean("is_vibration_enabled", false);
        is_play_in_silent_enabled = pref.getBoolean("play_in_silent_mode", false);
        play_on_call_enabled = pref.getBoolean("play_on_call", false);
        screen_status = pref.getBoolean("screen_status", true);
        saved_volume_level = pref.getInt("volume_level", 100);
        saved_battery_level = pref.getInt("battery_level", 80);
        // Inverse of updateFullBatteryText: a stored 80 gives (80 - 50) * 7.2 = 216 degrees.
        full_batter_wheel.setDegreesAngle((saved_battery_level - 50) * 7.2);
        // Inverse of updateLowBatteryText: the default 20 gives 144 degrees.
        lowbattery_wheel.setDegreesAngle(saved_low_battery_level_service * 7.2);
        saved_repeat_time = pref.getInt("selected_repeat_position", 0);
        selected_snooze_position = pref.getInt("selected_snooze_position", 0);
        // Falls back to the system default alarm tone URI when no tone has been saved.
        ringtone = pref.getString("SAVED_ALARM_TONE", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(ringtone));
        // Loaded before any tutorial can run, because show_notification_wave uses it for the title
        // and text.
        font = Typeface.createFromAsset(getAssets(), "play_regular.ttf");
        ripple_layout_settings.startRippleAnimation();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs almost at once with
        // the current state and fills the views without waiting for a change.
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Brings the service in line with the stored flag: enabled starts it if it is not running,
        // disabled stops it if it is; the ripple hint appears only when disabled and CHARGING is
        // true.
        if (is_notification_enabled) {

            hide_wave_when_notification_enabled();
            if (!Battery_Service_Class.isRunning()) {
                start_notification();
            }
            tv_status_disabled_notification.setVisibility(View.GONE);
            tv_charging_status.setVisibility(View.VISIBLE);
            iv_enable_notification.setImageResource(R.drawable.toggle_on);
        } else {
            if (Battery_Service_Class.isRunning()) {
                stop_notification();
            }

            is_device_in_charge = pref.getBoolean("CHARGING", false);
            if (is_device_in_charge) {
                show_wave_when_notification_disabled();
                tv_status_disabled_notification.setVisibility(View.VISIBLE);
                tv_charging_status.setVisibility(View.GONE);
            } else {
                tv_status_disabled_notification.setVisibility(View.GONE);
                tv_charging_status.setVisibility(View.VISIBLE);
                hide_wave_when_notification_enabled();
            }
            iv_enable_notification.setImageResource(R.drawable.toggle_off);
        }
        // Notification toggle: reads the stored flag and inverts it; startService is 1 only when
        // turning on, and decides the write and the service action below.
        iv_enable_notification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int startService = 0;
                // State is re-read from preferences on every tap, so changes made by the tutorial
                // or the receiver are respected.
                is_notification_enabled = pref.getBoolean("is_notification_enabled", true);
                is_device_in_charge = pref.getBoolean("CHARGING", false);
                if (is_notification_enabled) {
                    iv_enable_notification.setImageResource(R.drawable.toggle_off);
                    is_device_in_charge = pref.getBoolean("CHARGING", false);
                    if (is_device_in_charge) {
                        show_wave_when_notification_disabled();
                        tv_status_disabled_notification.setVisibility(View.VISIBLE);
                        tv_charging_status.setVisibility(View.GONE);
                    } else {
                        hide_wave_when_notification_enabled();
                        tv_status_disabled_notification.setVisibility(View.GONE);
                        tv_charging_status.setVisibility(View.VISIBLE);
                    }

                } else {
                    iv_enable_notification.setImageResource(R.drawable.toggle_on);
                    startService = 1;
                    tv_charging_status.setVisibility(View.VISIBLE);
                    tv_status_disabled_notification.setVisibility(View.GONE);
                    hide_wave_when_notification_enabled();
                }

                // Enabling stores true and starts the service only if it is not already running,
                // so repeated taps do not launch a second start.
                if (startService != 0) {
                    editor_pref.putBoolean("is_notification_enabled", true);
                    if (!Battery_Service_Class.isRunning()) {
                        start_notification();
                    }
                } else {
                    editor_pref.putBoolean("is_notification_enabled", false);
                    if (Battery_Service_Class.isRunning()) {
                        stop_notification();
                    }
                    // putString with null removes the key, so after disabling, getInt("Time", 2)
                    // in the receiver returns the default of 2 minutes per percent.
                    editor_pref.putString("pPrevLevel", null);
                    editor_pref.putString("pPrevTime", null);
                    editor_pref.putString("Time", null);

                }

                editor_pref.commit();
            }
        });
        // Opens settings and finishes this screen; a tap within 1000 ms of the previous one is
        // ignored.
        iv_settings_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long currentClickTime = SystemClock.uptimeMillis();
                long timeframe = (currentClickTime - mLastClickTime);
                mLastClickTime = currentClickTime;
                // The time is updated even for ignored taps, so taps 400 ms apart keep extending
                // the window and only a gap of over a second opens settings.
                if (timeframe > 1000) {
                    Intent intent = new Intent(Home_Activity.this, Settings_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Only records the current uptime in mLastClickTime; because the settings button shares that
     * field, calling this restarts its 1000 ms debounce window.
     */
    public void check_about_multiple_press() {
        long currentClickTime = SystemClock.uptimeMillis();
        long timeframe = (currentClickTime - mLastClickTime);
        mLastClickTime = currentClickTime;
    }

    /**
     * Refreshes every battery view on each broadcast, writes CHARGING and the Notified reset into
     * preferences, and computes the remaining charge time while plugged into AC or USB.
     */
    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // Missing extras default to 0, which the plug checks below read as "unplugged".
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 325 becomes 32.5.
            float temp = temperature / 10;
            txtTemp.setText(temp + " " + "\u2103");
            txtTech.setText(technology);
            txtPercentage.setText(level + "%");
            tv_percentage_discharging.setText(level + "%");
            // EXTRA_VOLTAGE is in millivolts, so 4200 shows as "4.2 V".
            txtVolt.setText(String.format("%.01f", voltage / 1000) + " V");
            // Reloads the thresholds each time, so wheel changes saved elsewhere are picked up;
            // "battery_level" defaults to 0 here.
            saved_volume_level = pref.getInt("volume_level", 100);
            saved_battery_level = pref.getInt("battery_level", 0);


            // The status text and the choice between the charging-percent view and the
            // discharging-percent view depend on BatteryManager status; at 100 percent while still
            // charging, the time-left rows are hidden.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (level == 100) {
                    tv_charging_status.setText("Fully charged, please remove the charger and save energy.");
                    txtPercentage.setVisibility(View.INVISIBLE);
                    tv_time_left_title.setVisibility(View.GONE);
                    tv_remaining_time_status.setVisibility(View.GONE);
                    tv_percentage_discharging.setVisibility(View.VISIBLE);
                } else {
                    // Only AC and USB get their own wording; any other plug type, wireless for
                    // example, shows plain "Charging".
                    if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                        tv_charging_status.setText("Charging with AC Charger");
                    else if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                        tv_charging_status.setText("Charging with USB Cable");
                    else
                        tv_charging_status.setText("Charging");
                    txtPercentage.setVisibility(View.VISIBLE);
                    tv_time_left_title.setVisibility(View.VISIBLE);
                    tv_remaining_time_status.setVisibility(View.VISIBLE);
                    tv_percentage_discharging.setVisibility(View.GONE);
                }

            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                tv_charging_status.setText("Discharging");
                txtPercentage.setVisibility(View.INVISIBLE);
                tv_time_left_title.setVisibility(View.GONE);
                tv_remaining_time_status.setVisibility(View.GONE);
                tv_percentage_discharging.setVisibility(View.VISIBLE);
            } else {

                // Full, not-charging and unknown statuses all use the discharging layout, with the
                // full-charge message only at exactly 100.
                if (level == 100) {
                    tv_charging_status.setText("Fully charged, please remove the charger and save energy.");
                } else {
                    tv_charging_status.setText("Discharging");
                }

                txtPercentage.setVisibility(View.INVISIBLE);
                tv_time_left_title.setVisibility(View.GONE);
                tv_remaining_time_status.setVisibility(View.GONE);
                tv_percentage_discharging.setVisibility(View.VISIBLE);
            }

            // With notifications off, the ripple hint follows the plug type; this runs after the
            // status text above, so its visibility settings win.
            is_notification_enabled = pref.getBoolean("is_notification_enabled", true);
            if (!is_notification_enabled) {
                // Only AC, USB and 0 are handled; any other plugged value leaves the hint and
                // texts as they were.
                if ((plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
                    show_wave_when_notification_disabled();
                    tv_status_disabled_notification.setVisibility(View.VISIBLE);
                    tv_charging_status.setVisibility(View.GONE);
                } else if ((plugged == 0)) {
                    hide_wave_when_notification_enabled();
                    tv_status_disabled_notification.setVisibility(View.GONE);
                    tv_charging_status.setVisibility(View.VISIBLE);
                }

                // With notifications off, the charge-rate sample keys are removed on every
                // broadcast, so the estimate starts again from the default rate.
                editor_pref.putString("pPrevLevel", null);
                editor_pref.putString("pPrevTime", null);
                editor_pref.putString("Time", null);
                editor_pref.commit();

            }

            // AC or USB counts as charging: CHARGING is stored true, the charging image is chosen,
            // and the time left is estimated; other non-zero plug values skip both this branch and
            // the unplugged one.
            if ((plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
                editor_pref.putBoolean("CHARGING", true);
                editor_pref.commit();

                // Read once and reused by every level band, which only change gravity and margins
                // on this same object before setting it back.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_battery_status.getLayoutParams();

                // Levels are split into bands of ten, each with its own image, gravity and margin;
                // for example level 45 gives CENTER gravity, a 55 top margin and the four-bar
                // image, and a level outside 0 to 100 matches no band and keeps the previous
                // image.
                if (level == 0) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_empty_charging);
                } else if (level < 10 && level > 0) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_empty_charging);
                } else if (level >= 10 && level < 20) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 25);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_one_charging);
                } else if (level >= 20 && level < 30) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 50);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_two_charging);
                } else if (level >= 30 && level < 40) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 80);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_three_charging);
                } else if (level >= 40 && level < 50) {
                    ll_battery_status.setGravity(Gravity.CENTER);
                    params.setMargins(0, 55, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_four_charging);
                } else if (level >= 50 && level < 60) {
                    ll_battery_status.setGravity(Gravity.CENTER);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_five_charging);
                } else if (level >= 60 && level < 70) {
                    ll_battery_status.setGravity(Gravity.CENTER);
                    params.setMargins(0, 0, 0, 50);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_six_charging);
                } else if (level >= 70 && level < 80) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 85, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_seven_charging);
                } else if (level >= 80 && level < 90) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 55, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_eight_charging);
                } else if (level >= 90 && level < 100) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 25, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_nine_charging);
                } else if (level == 100) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_full_charging);
                }


                // Removes both sample keys before they are read, so the read just below gets null.
                editor_pref.putString("pPrevLevel", null);
                editor_pref.putString("pPrevTime", null);
                editor_pref.commit();

                // A null previous level means no sample yet, so the current level and time are
                // stored as the first sample.
                String pPrevLevel = pref.getString("pPrevLevel", null);
                Calendar time = Calendar.getInstance();
                // Minutes per percent, read as an int with 2 as the fallback once the key has been
                // removed.
                int Time = pref.getInt("Time", 2);

                if (pPrevLevel == null) {
                    editor_pref.putString("pPrevLevel", Integer.toString(level));
                    editor_pref.putLong("pPrevTime", time.getTimeInMillis());
                    editor_pref.commit();
                } else if (!pref.getString("pPrevLevel", null).equals(Integer.toString(level))) {
                    // When the level changes, the minutes since the previous sample become the new
                    // rate: 180000 ms / 1000 / 60 = 3 minutes per percent, and the current level
                    // and time become the new sample.
                    time.setTimeInMillis(pref.getLong("pPrevTime", time.getTimeInMillis()));
                    Calendar now = Calendar.getInstance();
                    Time = (int) ((now.getTimeInMillis() - time.getTimeInMillis()) / 1000 / 60);
                    editor_pref.putInt("Time", Time);
                    editor_pref.putLong("pPrevTime", now.getTimeInMillis());
                    editor_pref.putString("pPrevLevel", Integer.toString(level));
                    editor_pref.commit();
                }
                Log.e("in_activity", "time " + (Time));
                // A level change since the last sample clears Notified, so the service can alert
                // again for the new level.
                if (pPrevLevel != null) {
                    if (Integer.valueOf(pPrevLevel) != level) {
                        editor_pref.putBoolean("Notified", false);
                        editor_pref.commit();

                    }
                }

                // Remaining charge time: minutes per percent times the percent still missing
                if (Time < 1) {
                    // Floor of 1 minute per percent, so the estimate is never zero when charge is
                    // still missing.
                    Time = 1;
                }
                // At level 100 percentLeft is 0, so the estimate is 0 h 0 m and set_values shows
                // an empty string.
                int percentLeft = 100 - level;


                // Example: 2 minutes per percent at level 70 gives 2 * 30 = 60 minutes, hoursLeft
                // 1, minutesLeft 0, shown as "1 h ".
                int TotalMinute = Time * percentLeft;
                int hoursLeft = TotalMinute / 60;
                int minutesLeft = TotalMinute - hoursLeft * 60;
                set_values(level, hoursLeft, minutesLeft, Time);
            } else if (plugged == 0) {
                editor_pref.putBoolean("enabled_notify", true);
                editor_pref.commit();
                editor_pref.putBoolean("CHARGING", false);
                editor_pref.commit();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_battery_status.getLayoutParams();
                if (level == 0) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_empty_uncharge);
                } else if (level < 10 && level > 0) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_empty_uncharge);
                } else if (level >= 10 && level < 20) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 25);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_one_uncharge);
                } else if (level >= 20 && level < 30) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 50);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_two_uncharge);
                } else if (level >= 30 && level < 40) {
                    ll_battery_status.setGravity(Gravity.BOTTOM);
                    params.setMargins(0, 0, 0, 80);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_three_uncharge);
                } else if (level >= 40 && level < 50) {
                    ll_battery_status.setGravity(Gravity.CENTER);
                    params.setMargins(0, 55, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_four_uncharge);
                } else if (level >= 50 && level < 60) {
                    ll_battery_status.setGravity(Gravity.CENTER);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_five_uncharge);
                } else if (level >= 60 && level < 70) {
                    ll_battery_status.setGravity(Gravity.CENTER);
                    params.setMargins(0, 0, 0, 50);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_six_uncharge);
                } else if (level >= 70 && level < 80) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 85, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_seven_uncharge);
                } else if (level >= 80 && level < 90) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 55, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_eight_uncharge);
                } else if (level >= 90 && level < 100) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 25, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_nine_uncharge);
                } else if (level == 100) {
                    ll_battery_status.setGravity(Gravity.TOP);
                    params.setMargins(0, 0, 0, 0);
                    ll_battery_status.setLayoutParams(params);
                    imgBatteryState.setImageResource(R.drawable.battery_full_uncharge);
                }


                // Re-reads the threshold from preferences so a just-moved low wheel takes effect
                // on the next broadcast.
                is_notified_service = pref.getBoolean("Notified", false);
                saved_low_battery_level_service = pref.getInt("low_battery_level", 20);
                // With threshold 20, level 15 keeps the stored Notified flag and level 25 clears
                // it; a stored threshold of 0 fails the first test and always clears it.
                if (saved_low_battery_level_service > 0 && (level <= saved_low_battery_level_service)) {
                    // at or below the low level the service's alarm stays marked as shown

                } else {
                    editor_pref.putBoolean("Notified", false);
                    editor_pref.commit();
                }


            }

            // For any status other than charging or discharging at 100 percent, the full uncharged
            // image replaces whatever the plug branch drew last.
            if (!(status == BatteryManager.BATTERY_STATUS_CHARGING) && !(status == BatteryManager.BATTERY_STATUS_DISCHARGING)) {
                if (level == 100) {
                    imgBatteryState.setImageResource(R.drawable.battery_full_uncharge);
                }
            }


        }
    };

    /**
     * Starts the battery service with the ".action.startforeground" action, first through
     * ContextCompat.startForegroundService and then once more through the SDK-specific call below.
     */
    public void start_notification() {
        Log.e("in_service_homeactivity", "start_notification");
        Intent serviceIntent = new Intent(Home_Activity.this, Battery_Service_Class.class);
        serviceIntent.setAction(".action.startforeground");
        ContextCompat.startForegroundService(Home_Activity.this, serviceIntent);

        // From API 31 and below API 26 the second start uses startService, and from 26 to 30 it
        // uses startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startService(serviceIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * Builds an intent aimed at the service class with the ".action.stopforeground" action and
     * passes it to stopService.
     */
    public void stop_notification() {
        Log.e("in_service_homeactivity", "stop_notification");

        Intent serviceIntent = new Intent(Home_Activity.this, Battery_Service_Class.class);
        serviceIntent.setAction(".action.stopforeground");

        // stopService stops the service whose component the intent names.
        stopService(serviceIntent);

    }

    /**
     * Rounds the digits after the decimal point of the value's text to a multiple of five: the
     * digits go down when their quotient by 5 is even and up when it is odd, so 3.14 gives 3.1 and
     * 3.17 gives 3.2.
     */
    public double roundToMultipleOfFive(double numberToRound) {
        String number = String.valueOf(numberToRound);
        int i = 0, afterdecimal;
        String fraction;

        // Scans for the '.' in the text form; String.valueOf on a double normally contains one.
        do {
            if (number.charAt(i) == '.') {
                break;
            } else {
                i++;
            }

        } while (i < number.length());

        // no decimal point found
        if (i >= number.length()) {
            // If no dot is found, i resets to 0, so the digits are taken from the second character
            // on.
            i = 0;
        }

        // Skips past the dot so fraction holds only the digits; text in exponent form such as
        // 1.0E-5 leaves an 'E' in fraction and parseInt throws NumberFormatException.
        i += 1;
        fraction = number.substring(i, number.length());
        afterdecimal = Integer.parseInt(fraction);
        // For 17: divisibleN 3 is odd and remainNumber 2, so 5 - 2 = 3 is added to give 20; for
        // 14: divisibleN 2 is even, so 4 is subtracted to give 10.
        int divisibleN = afterdecimal / 5;
        int remainNumber = afterdecimal % 5;
        if (divisibleN % 2 == 0) {
            afterdecimal -= remainNumber;
        } else {
            remainNumber = 5 - remainNumber;
            if (remainNumber != 5) {
                afterdecimal += remainNumber;
            }
        }
        // Keeps the integer part and the dot, then appends the adjusted digits, so "3." plus "20"
        // parses to 3.2.
        number = number.substring(0, i);
        number = number.concat(String.valueOf(afterdecimal));
        return Double.parseDouble(number);

    }


    /**
     * Writes the remaining charge time as "H h M m", leaving out any part that is zero; 0 hours
     * and 0 minutes give an empty label.
     */
    public void set_values(int level_, int Hour, int Minute, int Time) {

        try {
            String remaining_time = "";
            if (Hour != 0) {
                remaining_time = Integer.toString(Hour) + " h ";
            }
            if (Minute != 0) {
                remaining_time = remaining_time + Integer.toString(Minute) + " m ";
            }
            Log.e("in_activity", "contenttext " + remaining_time);
            tv_remaining_time_status.setText(remaining_time);
        } catch (Exception e) {
        }


    }

    /**
     * Back finishes this activity together with every activity below it in the same task, instead
     * of only popping this screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * Shows the rating prompt from the "app_rater" preferences: always on first launch, otherwise
     * only after 24 hours since launch_date_time and while the launch and rating counters are
     * within their limits; every other case leaves the app through show_back_dialog.
     */
    public void show_rate_us_dialog() {
        SharedPreferences pref_apprate_
                = getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        int total_launch_count = pref_apprate_.getInt("total_launch_count", 1);
        int rate_count = pref_apprate_.getInt("never_count", 1);
        int rate_count_new = pref_apprate_.getInt("rate_count", 1);
        Long date_firstLaunch = pref_apprate_.getLong("first_launch_date_time",
                0);
        Long date_currentTime = pref_apprate_.
                getLong("launch_date_time", 0);
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
        int day = 86400000;
        // A stored first-launch time of 0 means the rater has not recorded a launch yet, so it is
        // called right away.
        if (date_firstLaunch == 0) {
            Apprater_class.app_launched(Home_Activity.this,
                    R.layout.rate_us_layout, R.id.rate_never, R.id.rate_later,
                    R.id.rate_now, rateus_dialog_clicked);
            return;
        } else {
            if (System.currentTimeMillis() >= date_currentTime + day) {

                // Example: launch count 3 with both counters at 1 shows the rater, while a launch
                // count of 6 exits.
                if ((total_launch_count <= 5) && rate_count <= 2 && rate_count_new <= 2) {
                    Apprater_class.app_launched(Home_Activity.this, R.layout.rate_us_layout, R.id.rate_never,
                            R.id.rate_later, R.id.rate_now, rateus_dialog_clicked);
                } else {

                    show_back_dialog();

                }
            } else {
                show_back_dialog();
            }
        }
    }

    /**
     * When the rating dialog reports a click, the app closes through show_back_dialog.
     */
    On_Rateus_Dialog_Clicked rateus_dialog_clicked = new On_Rateus_Dialog_Clicked() {
        @Override
        public void on_rate_clicked() {
            show_back_dialog();
        }
    };

    /**
     * Despite the name, no dialog is shown: finishAffinity closes this activity and those below it
     * in the task.
     */
    public void show_back_dialog() {
        finishAffinity();

    }

    /**
     * Unregisters the battery receiver so it no longer updates views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (batteryLevelReceiver != null) {
            // The try swallows the IllegalArgumentException that unregisterReceiver throws when
            // the receiver is not registered.
            try {
                unregisterReceiver(batteryLevelReceiver);
            } catch (Exception e) {

            }
        }
        if (InstalledSourceCheck.showAds) {

        }
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onResume() {
        // Resets the shared Utils.from_activity_service value to 0 each time this screen comes to
        // the foreground.
        Utils.from_activity_service = 0;
        super.onResume();

    }

}
