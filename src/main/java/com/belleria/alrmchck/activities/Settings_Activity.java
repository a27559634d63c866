/*
 * Shows and edits alarm preferences kept in the "battery_status" shared preferences file. onCreate
 * turns each saved value into a label, and tapping an icon opens a shared settings dialog, the
 * system ringtone picker, a share chooser, a rate prompt or the privacy screen. A battery-change
 * receiver, registered in onCreate and removed in onDestroy, refreshes the alarm-volume label and
 * clears or rewrites charging keys on each broadcast. The battery foreground service is started or
 * stopped in onCreate to match the notification flag, and stopped again when leaving through back.
 * When InstalledSourceCheck.showAds is set, a native ad fills a template and an interstitial is
 * loaded early and shown on the way back to Home_Activity.
 */
package com.belleria.alrmchck.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belleria.alrmchck.InstalledSourceCheck;
import com.belleria.alrmchck.R;
import com.belleria.alrmchck.Utilsx.Utils;
import com.belleria.alrmchck.dialogs.Settings_Screen_Dialog;
import com.belleria.alrmchck.service.Battery_Service_Class;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener for the icon buttons, as the listener for the settings dialog,
 * and as the EasyPermissions callback target, so that a storage grant can resume the ringtone
 * pick.
 */
public class Settings_Activity extends AppCompatActivity implements View.OnClickListener, Settings_Screen_Dialog.Settings_Dialog_Listener, EasyPermissions.PermissionCallbacks {



    // Xml views

    public ImageView iv_alarm_tone, iv_alarm_volume, iv_alarm_repeat, iv_alarm_snooze, iv_alarm_screenstatus,
            iv_alarm_silent, iv_alarm_vibrate, iv_alarm_oncall, iv_share_settings, iv_rate,iv_privacy_policy;
    /**
     * These labels are static, so code without a reference to this instance can reach them through
     * the class; onCreate reassigns them each time the activity is created.
     */
    public static TextView tv_selected_screen_status;
    public static TextView tv_saved_volume, tv_repeat_value, tv_snooze_value, tv_cat_silent_mode, tv_selected_silent_mode,
            tv_selected_vibrate_mode, tv_selected_alarm_on_call, tv_selected_tone;
    // Dialogs

    public static Settings_Screen_Dialog settings_screen_dialog;
    /**
     * Created once per onCreate and reused; show_rate_us_confirmation_dialog sets its content and
     * listeners again on every call.
     */
    Dialog rate_us_confirmation_dialog;
    /**
     * Static handle to the most recently created instance, assigned before anything else in
     * onCreate.
     */
    public static Activity current_settings_activity;


    public LinearLayout ll_back_icon;


    /**
     * Read on every resume and every battery broadcast to work out the alarm-stream percentage
     * shown in tv_saved_volume.
     */
    public AudioManager audioManager;

    // Shared Pref

    SharedPreferences pref;
    /**
     * One editor is shared by onActivityResult and the battery receiver; its changes reach the
     * file only when commit is called.
     */
    SharedPreferences.Editor editor_pref;

    /**
     * Loaded from preferences in onCreate. saved_repeat_time and selected_snooze_position are list
     * positions, not durations, and the label switches below translate them.
     */
    public int saved_volume_level, saved_repeat_time, selected_snooze_position, saved_battery_level;
    /**
     * Current alarm tone as a URI string. It starts as the saved value, or as the system default
     * alarm URI, and is passed to the picker as the existing selection.
     */
    String ringtone;
    /**
     * mLastClickTime holds the uptime of the previous tap or back press, and duration is the
     * one-second window inside which a new one is ignored. Because it starts at 0, the first tap
     * passes once the device has been up for more than a second.
     */
    long mLastClickTime = 0, duration = 1000;
    TextView tv_navads;
    /**
     * Null until a load succeeds; set back to null when a load fails and once the ad has been
     * displayed.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;

    /**
     * Requests one native ad using the unit id from resources. When it arrives, the placeholder
     * text is hidden and the ad is bound to the template view in the layout. No failure listener
     * is attached here, so after a failed load the placeholder stays as laid out.
     */
    private void showNativeAds() {

        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.ad_manager_native))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeTemplateStyle styles;
                        // Fully transparent white background
                        ColorDrawable colorDrawable
                                = new ColorDrawable(0x00FFFFFF);

                        tv_navads.setVisibility(View.GONE);

                        // Only the main background is styled, with alpha 0, so the screen shows
                        // through behind the ad.
                        styles = new
                                NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();

                        TemplateView template = findViewById(R.id.my_template);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);

                    }
                })
                .build();
        // One request per onCreate; the listener above runs only if an ad is delivered.
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * These flags are loaded once in onCreate. is_notification_enabled is also read again from
     * preferences on every battery broadcast.
     */
    public boolean is_notification_enabled, is_vibration_enabled,
            is_play_in_silent_enabled, play_on_call_enabled, is_device_in_charge, is_alarm_none, screen_status;

    String TAG = "adsmanager";

    /**
     * Starts an asynchronous load and stores the result in mAdManagerInterstitialAd.
     * showInterstitialAd checks that field, so calling it before this callback fires only writes a
     * log line.
     */
    private void loadInterstitialAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdManagerInterstitialAd.load(this, getString(R.string.ad_manager_interstitial), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        // The mAdManagerInterstitialAd reference will be null until
                        // an ad is loaded.
                        mAdManagerInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        mAdManagerInterstitialAd = null;
                    }
                });

    }

    /**
     * Shows the ad over this activity only when one is loaded. onAdShowedFullScreenContent clears
     * the reference, so the same ad cannot be shown twice and a new load is needed.
     */
    private void showInterstitialAd() {
        // Show the ad if it's ready, otherwise just log it.
        if ( mAdManagerInterstitialAd != null ) {
            mAdManagerInterstitialAd.show(this);
            mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mAdManagerInterstitialAd = null;
                    Log.d(TAG, "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and the preferences must
     * be opened before the saved values are read and before the receiver is registered, because
     * its first broadcast uses pref and editor_pref.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        current_settings_activity = this;
        setContentView(R.layout.activity_settings);

        //Nativeads
        tv_navads = findViewById(R.id.tv_navads);
        ll_back_icon=findViewById(R.id.ll_back_icon);

        // The interstitial is loaded only while Utils.adsdShown is false, the same check
        // onBackPressed makes before showing it.
        if (InstalledSourceCheck.showAds) {
            showNativeAds();
            if(!Utils.adsdShown){
                loadInterstitialAd();
            }
        }

        // Ids of alarm settings

        iv_alarm_tone = findViewById(R.id.iv_alarm_tone);
        tv_selected_tone = findViewById(R.id.tv_selected_tone);
        iv_alarm_volume = findViewById(R.id.iv_alarm_volume);
        tv_saved_volume = findViewById(R.id.tv_saved_volume);
        iv_alarm_repeat = findViewById(R.id.iv_alarm_repeat);
        tv_repeat_value = findViewById(R.id.tv_repeat_value);
        iv_alarm_snooze = findViewById(R.id.iv_alarm_snooze);
        tv_snooze_value = findViewById(R.id.tv_snooze_value);
        iv_alarm_screenstatus = findViewById(R.id.iv_alarm_screenstatus);
        tv_selected_screen_status = findViewById(R.id.tv_selected_screen_status);
        iv_alarm_silent = findViewById(R.id.iv_alarm_silent);
        tv_cat_silent_mode = findViewById(R.id.tv_cat_silent_mode);
        tv_selected_silent_mode = findViewById(R.id.tv_selected_silent_mode);
        iv_alarm_vibrate = findViewById(R.id.iv_alarm_vibrate);
        tv_selected_vibrate_mode = findViewById(R.id.tv_selected_vibrate_mode);
        iv_alarm_oncall = findViewById(R.id.iv_alarm_oncall);
        tv_selected_alarm_on_call = findViewById(R.id.tv_selected_alarm_on_call);
        iv_share_settings = findViewById(R.id.iv_share_settings);
        iv_rate = findViewById(R.id.iv_rate);
        iv_privacy_policy = findViewById(R.id.iv_privacy_policy);

        // Start marquee of textviews

        tv_selected_tone.setSelected(true);
        // setSelected(true) on each label lets a marquee-ellipsized text view scroll when its text
        // is longer than the view.
        tv_saved_volume.setSelected(true);
        tv_repeat_value.setSelected(true);
        tv_snooze_value.setSelected(true);
        tv_selected_screen_status.setSelected(true);
        tv_cat_silent_mode.setSelected(true);
        tv_selected_silent_mode.setSelected(true);
        tv_selected_vibrate_mode.setSelected(true);
        tv_selected_alarm_on_call.setSelected(true);

        // Shared Pref

        pref = getSharedPreferences("battery_status", Context.MODE_PRIVATE);
        editor_pref = pref.edit();

        // Settings dialog and rate us confirmation dialog

        settings_screen_dialog = new Settings_Screen_Dialog();
        rate_us_confirmation_dialog = new Dialog(this);



        // Get values of settings from shared preferences

        is_device_in_charge = pref.getBoolean("CHARGING", false);
        // Defaults used when a key was never written: notifications on, screen status on, volume
        // 100, the other flags off and both positions 0. The tone falls back to the system default
        // alarm URI.
        is_notification_enabled = pref.getBoolean("is_notification_enabled", true);
        is_vibration_enabled = pref.getBoolean("is_vibration_enabled", false);
        is_play_in_silent_enabled = pref.getBoolean("play_in_silent_mode", false);
        play_on_call_enabled = pref.getBoolean("play_on_call", false);
        screen_status = pref.getBoolean("screen_status", true);
        saved_volume_level = pref.getInt("volume_level", 100);
        saved_battery_level = pref.getInt("battery_level", 0);
        saved_repeat_time = pref.getInt("selected_repeat_position", 0);
        selected_snooze_position = pref.getInt("selected_snooze_position", 0);
        ringtone = pref.getString("SAVED_ALARM_TONE", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        // ALARM_NULL true means the silent entry was picked. The URI stored next to it is then
        // only the default and is never shown.
        is_alarm_none = pref.getBoolean("ALARM_NULL", false);

        // Set tone title to textview

        if (is_alarm_none) {

            tv_selected_tone.setText("None ");
        } else {
            // If the URI resolves to no ringtone, getRingtone returns null and the label keeps its
            // layout text. Any title containing "Default" or "default" is replaced by the fixed
            // label "Default tone ".
            Ringtone tone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(ringtone));

            if (tone != null) {
                String name = tone.getTitle(getApplicationContext());

                if (name.contains("Default") || name.contains("default")) {
                    tv_selected_tone.setText("Default tone ");
                } else {
                    tv_selected_tone.setText(tone.getTitle(getApplicationContext()));
                }
            }

        }



        // Audio manager used to read the alarm volume

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Set saved alarm repeat type to textview

        switch (saved_repeat_time) {
            // The saved position picks one of four repeat labels. A value outside 0 to 3 matches
            // no case and leaves the layout text.
            case 0:
                tv_repeat_value.setText(getResources().getString(R.string.repeat_type_one));
                break;
            case 1:
                tv_repeat_value.setText(getResources().getString(R.string.repeat_type_two));
                break;
            case 2:
                tv_repeat_value.setText(getResources().getString(R.string.repeat_type_three));
                break;
            case 3:
                tv_repeat_value.setText(getResources().getString(R.string.repeat_type_four));
                break;
        }

        // Set saved snooze position to textview

        switch (selected_snooze_position) {
            // Six snooze positions, 0 to 5, map to six string resources. Any other value leaves
            // the label unchanged.
            case 0:
                tv_snooze_value.setText(getResources().getString(R.string.snooze_type_one));
                break;
            case 1:
                tv_snooze_value.setText(getResources().getString(R.string.snooze_type_two));
                break;
            case 2:
                tv_snooze_value.setText(getResources().getString(R.string.snooze_type_three));
                break;
            case 3:
                tv_snooze_value.setText(getResources().getString(R.string.snooze_type_four));
                break;
            case 4:
                tv_snooze_value.setText(getResources().getString(R.string.snooze_type_five));
                break;
            case 5:
                tv_snooze_value.setText(getResources().getString(R.string.snooze_type_six));
                break;
        }

        // Set screen status to textview

        if (screen_status) {
            tv_selected_screen_status.setText(getResources().getString(R.string.ss_settings_enabled));
        } else {
            tv_selected_screen_status.setText(getResources().getString(R.string.ss_settings_disabled));
        }

        // Set silent mode to textview

        if (is_play_in_silent_enabled) {
            tv_selected_silent_mode.setText(getResources().getString(R.string.silent_text_settings_enabled));
        } else {
            tv_selected_silent_mode.setText(getResources().getString(R.string.silent_text_settings_disabled));
        }

        // Set vibrate mode to textview

        if (is_vibration_enabled) {
            tv_selected_vibrate_mode.setText(getResources().getString(R.string.vibrate_settings_enabled));
        } else {
            tv_selected_vibrate_mode.setText(getResources().getString(R.string.vibrate_settings_disabled));
        }

        // Set alarm on call to textview

        if (play_on_call_enabled) {
            tv_selected_alarm_on_call.setText(getResources().getString(R.string.alarmoncall_settings_type_one));
        } else {
            tv_selected_alarm_on_call.setText(getResources().getString(R.string.alarmoncall_settings_type_two));
        }

        // Registered battery receiver for showing / removing notification

        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // If is_notification_enabled == "true" then showing notification

        if (is_notification_enabled) {
            // ACTION_BATTERY_CHANGED is sticky, so registration above hands the current battery
            // state to the receiver at once. Starting or stopping the service here keeps the
            // notification in step with the saved flag every time this screen is created.
            start_notification();
        }

        // If is_notification_enabled == "false" then removing notification

        else {
            stop_notification();
        }

        // Click Listerners of activity

        iv_alarm_tone.setOnClickListener(this);
        iv_alarm_volume.setOnClickListener(this);
        iv_alarm_repeat.setOnClickListener(this);
        iv_alarm_snooze.setOnClickListener(this);
        iv_alarm_screenstatus.setOnClickListener(this);
        iv_alarm_silent.setOnClickListener(this);
        iv_alarm_vibrate.setOnClickListener(this);
        iv_alarm_oncall.setOnClickListener(this);
        iv_share_settings.setOnClickListener(this);
        iv_rate.setOnClickListener(this);
        iv_privacy_policy.setOnClickListener(this);
        // The back arrow routes through onBackPressed, so it shares the one-second guard and the
        // ad path.
        ll_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }


    /**
     * The timestamp is updated before the switch, even for a tap that is then ignored, so a burst
     * of taps each under a second apart is dropped entirely. Example: taps at 5000 and 5800 ms
     * give an elapsed time of 800, so the second does nothing; a third at 7000 gives 1200 and
     * runs.
     */
    @Override
    public void onClick(View v) {

        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;

        switch (v.getId()) {

            case R.id.iv_alarm_tone:

                if (elapsedTime <= duration) {
                    break;
                }

                // Without read-storage access the permission is requested first, and
                // onPermissionsGranted opens the picker once it is granted; with access the picker
                // opens directly.
                if (!hasStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestmyPermission(RC_STORAGE_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    selectRingtone();
                }
                break;

            case R.id.iv_alarm_volume:


                if (elapsedTime <= duration) {
                    break;
                }

                // Set volume dialog if volume button clicked

                Utils.from_module = 1;
                // One dialog instance serves every setting. Utils.from_module is set just before
                // show to say which setting to display; the codes used here are 1 to 6 and 8.
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_alarm_repeat:

                if (elapsedTime <= duration) {
                    break;
                }

                // Repeat dialog to set repeat alarm if repeat button clicked

                Utils.from_module = 2;
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_alarm_snooze:

                if (elapsedTime <= duration) {
                    break;
                }

                // Snooze dialog if snooze button clicked

                Utils.from_module = 3;
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_alarm_screenstatus:

                // Screen status dialog if screen status button clicked

                if (elapsedTime <= duration) {
                    break;
                }

                Utils.from_module = 4;
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_alarm_silent:

                // Silent mode dialog if silent button clicked

                if (elapsedTime <= duration) {
                    break;
                }

                Utils.from_module = 5;
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_alarm_vibrate:

                // Vibrate mode dialog if vibration button clicked


                if (elapsedTime <= duration) {
                    break;
                }

                Utils.from_module = 6;
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_alarm_oncall:

                // Alarm on call dialog if on button call clicked

                if (elapsedTime <= duration) {
                    break;
                }

                // The on-call setting uses code 8; code 7 is not set anywhere in this class.
                Utils.from_module = 8;
                settings_screen_dialog.show(getFragmentManager(), "");

                break;

            case R.id.iv_share_settings:

                if (elapsedTime <= duration) {
                    break;
                }

                // Share button if share button clicked

                try {

                    // Builds a plain-text share from the app name and a store link for this
                    // package. Any exception raised while launching the chooser is swallowed.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String shareMessage = "Download " + getResources().getString(R.string.app_name) + " app from - https://play.google.com/store/apps/details?id=" + getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share Application"));
                } catch (Exception e) {

                }

                break;

            case R.id.iv_rate:

                // Rate us dialog if "rate us" button clicked

                if (elapsedTime <= duration) {
                    break;
                }

                // Showing dialog
                show_rate_us_confirmation_dialog();

                break;
            case R.id.iv_privacy_policy:

                // Privacy policy screen if privacy policy button clicked

                if (elapsedTime <= duration) {
                    break;
                }

                // Finishing removes this screen from the back stack, so leaving the privacy screen
                // does not return here. The service stop and ad steps in onBackPressed are skipped
                // on this path.
                startActivity(new Intent(Settings_Activity.this,Privacy_Policy.class));
                finish();


                break;

        }
    }

    // Call back function from dialog

    @Override
    public void on_progress_changed(int progress) {
    }

    /**
     * Converts the alarm stream's current step into a whole percent of its maximum by cutting the
     * decimal string at the point. Example: 5 of 7 steps gives 71.428..., shown as "71%"; 7 of 7
     * gives 100.0, shown as "100%". Using doubles keeps the division from truncating to 0, as
     * integer division would below the maximum.
     */
    public void set_system_volume() {

        double volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        double actual_volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        double volume_level = (actual_volume / volume) * 100;
        String str = String.valueOf(volume_level);
        int position = str.lastIndexOf(".");

        if (position >= 0) {
            str = str.substring(0, position);
        }

        Log.e("in_volume", "volume_level  " + str);
        tv_saved_volume.setText(str + "%");
    }

    /**
     * Starts the battery service with a custom action string. Through ContextCompat this calls
     * startForegroundService on Android 8 and later, which requires the service to call
     * startForeground promptly.
     */
    public void start_notification() {
        Intent serviceIntent = new Intent(Settings_Activity.this, Battery_Service_Class.class);
        serviceIntent.setAction(".action.startforeground");
        ContextCompat.startForegroundService(Settings_Activity.this, serviceIntent);
    }

    /**
     * Stopping the service is also how onBackPressed and onCreate remove the notification when it
     * is switched off.
     */
    public void stop_notification() {
        stopService(new Intent(Settings_Activity.this, Battery_Service_Class.class));
    }



    public void check_about_multiple_press() {

        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;

        if (elapsedTime <= duration) {
            return;
        }
    }

    /**
     * Opens the system alarm-tone picker with silent and default entries and the current tone
     * preselected. Request code 1 routes the reply to the matching case in onActivityResult.
     */
    public void selectRingtone() {

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Alarm Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtone));
        startActivityForResult(intent, 1);
    }

    /**
     * Only a RESULT_OK reply with request code 1 is handled; a cancelled picker leaves the saved
     * tone and label as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String name;

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 1:

                    try {

                        // A null picked URI means the silent entry was chosen. ALARM_NULL is then
                        // set, the default URI is stored so later parsing still gets a valid URI,
                        // the label shows "None " and break leaves the switch.
                        Uri alarm = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                        if (alarm != null) {
                            ringtone = alarm.toString();
                            editor_pref.putString("SAVED_ALARM_TONE", ringtone);
                            editor_pref.putBoolean("ALARM_NULL", false);
                            editor_pref.commit();
                        } else {
                            editor_pref.putBoolean("ALARM_NULL", true);
                            editor_pref.putString("SAVED_ALARM_TONE", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
                            editor_pref.commit();
                            tv_selected_tone.setText("None ");
                            break;
                        }



                        // Any exception here, including a null tone from a URI that resolves to
                        // nothing, is caught and ignored. The label then stays as it was while the
                        // new URI remains saved.
                        Ringtone tone = RingtoneManager.getRingtone(getApplicationContext(), alarm);
                        name = tone.getTitle(getApplicationContext());

                        if (name.contains("Default") || name.contains("default")) {
                            tv_selected_tone.setText("Default tone ");
                        } else {
                            tv_selected_tone.setText(tone.getTitle(getApplicationContext()));
                        }


                    }catch (Exception e){

                    }

                    break;
            }
        }
    }

    /**
     * Refreshes the volume label each time the screen comes back, because the alarm volume can
     * change while it is hidden. Sets Utils.from_activity_service to 1; onBackPressed sets it back
     * to 0.
     */
    @Override
    protected void onResume() {
        Log.e("in_settings_activity", "on_resume");
        set_system_volume();
        Utils.from_activity_service = 1;
        super.onResume();
    }

    /**
     * Shares mLastClickTime with onClick, so a back press within a second of any tap does nothing.
     * Otherwise it stops the battery service, sets Utils.from_activity_service to 0 and moves to
     * Home_Activity.
     */
    @Override
    public void onBackPressed() {

        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;

        if (elapsedTime <= duration) {

        } else {
            stop_notification();
            Utils.from_activity_service=0;
            if (InstalledSourceCheck.showAds) {

                // With ads on, a full-screen, non-cancelable, transparent dialog covers the screen
                // for 500 ms. After that Home_Activity starts, the interstitial is shown if one is
                // loaded and the flag is false, and this activity finishes. dialogTransparent is a
                // field so the posted runnable can dismiss it.
                dialogTransparent = new Dialog(Settings_Activity.this, android.R.style.Theme_Black);

                LayoutInflater inflater = LayoutInflater.from(Settings_Activity.this);
                View view = inflater.inflate(R.layout.layout_remove_border, null);
                dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent1);
                dialogTransparent.setContentView(view);
                dialogTransparent.setCancelable(false);
                dialogTransparent.show();
                int delay = 500;
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        dialogTransparent.dismiss();
                        Intent intent = new Intent(Settings_Activity.this, Home_Activity.class);
                        startActivity(intent);

                        if(!Utils.adsdShown){
                            showInterstitialAd();

                        }
                        finish();

                    }
                };
                handler.postDelayed(r, delay);

            } else {

                // Without ads the move to Home_Activity happens immediately, with no delay.
                startActivity(new Intent(Settings_Activity.this, Home_Activity.class));
                finish();

            }

        }


    }

    /**
     * Dismisses the settings dialog and the rate dialog when either is showing. Any exception from
     * the dismissal is swallowed, so super.onPause always runs.
     */
    @Override
    protected void onPause() {

        try {
            if (settings_screen_dialog != null) {
                if ((settings_screen_dialog.getDialog() != null) && settings_screen_dialog.getDialog().isShowing()) {
                    settings_screen_dialog.dismiss();
                }
            }

            if (rate_us_confirmation_dialog != null) {
                if (rate_us_confirmation_dialog.isShowing()) {
                    rate_us_confirmation_dialog.dismiss();
                }
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    Dialog dialogTransparent;


    /**
     * Runs the same dismissal as onPause when the user sends the activity to the background by
     * their own choice, such as pressing Home.
     */
    @Override
    public void onUserLeaveHint() {

        try {

            if (settings_screen_dialog != null) {
                if ((settings_screen_dialog.getDialog() != null) && settings_screen_dialog.getDialog().isShowing()) {
                    settings_screen_dialog.dismiss();
                }
            }


            if (rate_us_confirmation_dialog != null) {
                if (rate_us_confirmation_dialog.isShowing()) {
                    rate_us_confirmation_dialog.dismiss();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the rate prompt on the reused Dialog on every call, setting the content view and
     * both button listeners again before show. Done dismisses the prompt and opens the store page
     * through a market URI; if no app can handle it, the exception is ignored.
     */
    public void show_rate_us_confirmation_dialog() {

        rate_us_confirmation_dialog.setCancelable(true);
        rate_us_confirmation_dialog.setContentView(R.layout.rate_us_confirmation_dialog);

        int height, width;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;


        TextView tv_done = rate_us_confirmation_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = rate_us_confirmation_dialog.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_us_confirmation_dialog.dismiss();
            }
        });

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rate_us_confirmation_dialog.dismiss();

                try {


                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(rateIntent);
                } catch (Exception e) {
                }
            }
        });

        // A fully transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        rate_us_confirmation_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        rate_us_confirmation_dialog.show();

    }

    /**
     * The unregister call sits in a try block because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {

        if (batteryLevelReceiver != null) {
            try {
                unregisterReceiver(batteryLevelReceiver);

            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    // battery change receiver

    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        // Runs on every battery change and refreshes the volume label each time. The notification
        // flag is read again from preferences because it may have changed since onCreate.
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            set_system_volume();

            // Clear the saved charging history when the device is unplugged or notifications are off

            is_notification_enabled = pref.getBoolean("is_notification_enabled", true);

            if (is_notification_enabled) {

                // With notifications on, unplugging (plugged 0) commits nulls for pPrevLevel,
                // pPrevTime and Time, so no saved charging history remains. AC or USB power
                // rewrites the flag as true. Other plug types, such as wireless, change nothing.
                if (plugged == 0) {
                    editor_pref.putString("pPrevLevel", null);
                    editor_pref.putString("pPrevTime", null);
                    editor_pref.putString("Time", null);
                    editor_pref.commit();

                } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    editor_pref.putBoolean("is_notification_enabled", true);
                    editor_pref.commit();

                }

            } else {
                editor_pref.putString("pPrevLevel", null);
                editor_pref.putString("pPrevTime", null);
                editor_pref.putString("Time", null);

            }

        }
    };



    /**
     * Wraps EasyPermissions.hasPermissions; it returns true only when every listed permission is
     * granted.
     */
    public boolean hasStoragePermission(String... perms) {
        return EasyPermissions.hasPermissions(Settings_Activity.this, perms);
    }

    /**
     * Sorts the requested permissions by their current state. If any denied permission is
     * permanently denied, the app-settings dialog opens instead, and onPermissionsGranted and
     * onPermissionsDenied are not called for this result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();


        for (String permission : permissions) {

            if (EasyPermissions.hasPermissions(this, permission)) {
                grantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }


        if (EasyPermissions.somePermissionPermanentlyDenied(this, deniedPermissions)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {

            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, Settings_Activity.this);
        }
    }

    /**
     * Resumes the ringtone pick that onClick could not start until storage access was granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == RC_STORAGE_PERMISSION) {
            selectRingtone();
        }
    }
    /**
     * Request codes equal to either field do nothing here. Any other code opens the app-settings
     * dialog when a permission was permanently denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {


        if (requestCode == RC_STORAGE_PERMISSION) {

        } else if (requestCode == RC_PHONE_PERMISSION) {

        } else {
            if (EasyPermissions.somePermissionPermanentlyDenied(Settings_Activity.this, list)) {
                new AppSettingsDialog.Builder(Settings_Activity.this).build().show();
            }
        }
    }

    /**
     * Request code sent with the storage request and compared against in both permission
     * callbacks.
     */
    public int RC_STORAGE_PERMISSION;
    public int RC_PHONE_PERMISSION;


    /**
     * Asks through EasyPermissions with a fixed rationale text; the answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestmyPermission(int requestCode, String... permissions) {

        EasyPermissions.requestPermissions(
                Settings_Activity.this,
                "This needs permission to access",
                requestCode,
                permissions);
    }

}
