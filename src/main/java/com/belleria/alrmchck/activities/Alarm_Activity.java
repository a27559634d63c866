/*
 * Runs the screen shown when an alarm fires. onCreate reads its settings from the "battery_status"
 * preferences, prepares a MediaPlayer on the alarm stream, and starts a CountDownTimer that plays
 * the tone and vibrates once per snooze interval. The ringer mode decides whether that timer
 * starts at all. The player, vibrator and timer fields are shared by every exit path: the stop
 * button, back, leaving via home, and a power-disconnected broadcast. Each of these stops them,
 * then finishes the other activities held in static fields and then this one. A phone listener
 * silences the alarm during a call unless playing on calls is enabled.
 */
package com.belleria.alrmchck.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.belleria.alrmchck.R;

import java.io.IOException;

public class Alarm_Activity extends AppCompatActivity {
    ImageView iv_stop_alarm;
    TextView txtNotifySilent;
    float volume;
    TelephonyManager telephonyManager;
    AudioManager audioManager;
    /**
     * Snooze interval in minutes, as stored in "snooze_duration_value".
     */
    int snooze;
    /**
     * Snooze interval converted to milliseconds; it is both the tick interval and the per-repeat
     * unit of the alarm timer.
     */
    long snoozetime;
    String ringtone;
    /**
     * Number of snooze intervals the timer spans; 0 means the tone plays only once, from onFinish.
     */
    int repeat_times;
    Typeface font;
    public int saved_volume_level;
    public int saved_battery_level;
    /**
     * Read from "ALARM_NULL"; when set, play_sound mutes the player instead of starting it.
     */
    public boolean is_alarm_none;
    SharedPreferences pref;
    public boolean screen_status;
    public boolean is_play_in_silent_enabled;
    public boolean is_vibration_enabled;
    public boolean play_on_call_enabled;
    SharedPreferences.Editor editor_pref;
    public MediaPlayer player;
    FrameLayout lladNotify;

    Ringtone mRingtone;
    /**
     * Drives the repeated playback. It is cancelled by every stop path so no later tick can
     * restart the sound.
     */
    CountDownTimer repeattmr;

    private Vibrator vibrator;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read first because screen_status decides which window flags are added
        // before the layout is set.
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("battery_status", Context.MODE_PRIVATE);
        editor_pref = pref.edit();
        screen_status = pref.getBoolean("screen_status", true);

        Window window = getWindow();
        // Both branches dismiss the keyguard and turn the screen on; only a true screen_status
        // also lets the window show over the lock screen.
        if (screen_status) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        }
        setContentView(R.layout.activity_alarm);
        // Registered here and unregistered in onDestroy; unplugging the charger while this screen
        // is up ends the alarm.
        registerReceiver(BatInfoReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        iv_stop_alarm = findViewById(R.id.iv_stop_alarm);
        txtNotifySilent = findViewById(R.id.txtNotifySilent);
        lladNotify = findViewById(R.id.lladNotify);
        lladNotify.setKeepScreenOn(false);

        // Get the TelephonyManager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        /*Get values*/
        saved_volume_level = pref.getInt("volume_level", 100);
        // Each value falls back to the given default when its key was never saved, e.g. volume
        // 100, battery 0, and every switch off.
        saved_battery_level = pref.getInt("battery_level", 0);
        is_vibration_enabled = pref.getBoolean("is_vibration_enabled", false);
        is_play_in_silent_enabled = pref.getBoolean("play_in_silent_mode", false);

        play_on_call_enabled = pref.getBoolean("play_on_call", false);
        snooze = pref.getInt("snooze_duration_value", 0);
        repeat_times = pref.getInt("repeat_times_value", 0);
        // Example: a snooze of 5 minutes gives 5 * 60000 = 300000 ms; a snooze of 0 gives 0 ms.
        snoozetime = DateUtils.MINUTE_IN_MILLIS * snooze;

        // With no saved tone, the system default alarm URI is used as a string.
        ringtone = pref.getString("SAVED_ALARM_TONE", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        is_alarm_none = pref.getBoolean("ALARM_NULL", false);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);


        font = Typeface.createFromAsset(getAssets(), "play_regular.ttf");

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        start_alarm_bg_wave();
        // The player is created before the ringer-mode switch so AlarmRepeat's callbacks always
        // have one to prepare and start.
        player = new MediaPlayer();


        // The data source must be set before play_sound calls prepare. If the saved URI fails, the
        // default alarm URI is tried. If that also fails, the player stays without a source, and
        // the later prepare throws inside play_sound's catch, so no tone plays.
        try {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, Uri.parse(ringtone));
        } catch (Exception e) {
            try {
                ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                player.setDataSource(this, Uri.parse(ringtone));
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        // In silent and vibrate modes the timer, and with it both sound and vibration, starts only
        // when play in silent mode is enabled. Otherwise a notice is shown instead. Normal mode
        // always starts it, and any other mode starts nothing.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:

                if (is_play_in_silent_enabled) {
                    AlarmRepeat();
                } else {
                    txtNotifySilent.setVisibility(View.VISIBLE);
                    txtNotifySilent.setText("Alarm sound disabled in silent mode ");
                }
                Log.e("in_activity", "silent");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                AlarmRepeat();
                Log.e("in_activity", "ringer");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (is_play_in_silent_enabled) {
                    AlarmRepeat();
                } else {
                    txtNotifySilent.setVisibility(View.VISIBLE);
                    txtNotifySilent.setText("Alarm sound disabled in silent mode ");
                }
                Log.e("in_activity", "vibrate");
                break;
        }
        // Registered after playback has started, so a call already in progress is reported at once
        // and can stop it.
        check_state_of_Call phoneListener = new check_state_of_Call();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        iv_stop_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_alarm_on_click();
            }
        });

    }

    public void start_alarm_bg_wave() {
        String stringOfResource = getResources().getString(R.string.tutorial_title_zoom);
        SpannableString spanString = new SpannableString(stringOfResource);
        // The start index is length minus the same length, i.e. 0, so the underline covers the
        // whole resource string.
        spanString.setSpan(new UnderlineSpan(), spanString.length() - stringOfResource.length(),
                spanString.length(), 0);
    }

    public void stop_alarm_on_click() {
        try {
            // Sound, vibration and timer are stopped before any activity is finished. An exception
            // at any step skips every step after it, including the finish calls.
            player.stop();
            vibrator.cancel();
            if (repeattmr != null) {
                repeattmr.cancel();
            }
            // On Lollipop and newer, finishAndRemoveTask also drops the task from recents; older
            // versions only finish this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Home_Activity.current_homescreen_activity != null) {
                    Home_Activity.current_homescreen_activity.finish();

                }
                if (Settings_Activity.current_settings_activity != null) {
                    Settings_Activity.current_settings_activity.finish();
                }
                if (Privacy_Policy.current_privacy_activity != null) {
                    Privacy_Policy.current_privacy_activity.finish();
                }
                finishAndRemoveTask();
            } else {
                if (Home_Activity.current_homescreen_activity != null) {
                    Home_Activity.current_homescreen_activity.finish();

                }
                if (Settings_Activity.current_settings_activity != null) {
                    Settings_Activity.current_settings_activity.finish();
                }
                if (Privacy_Policy.current_privacy_activity != null) {
                    Privacy_Policy.current_privacy_activity.finish();
                }
                finish();
            }
        } catch (Exception e) {
        }
    }

    public void AlarmRepeat() {
        // The timer runs for snoozetime * repeat_times ms, ticking every snoozetime ms. Example:
        // 300000 ms and 3 repeats give a 900000 ms timer. The first onTick fires right after
        // start, later ticks follow about every 300000 ms, and onFinish plays once more at the
        // end. If either value is 0 the total is 0, and CountDownTimer calls onFinish at once, so
        // the tone plays a single time.
        repeattmr = new CountDownTimer(snoozetime * repeat_times, snoozetime) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Guards the ticks so a zero repeat count yields only the onFinish playback.
                if (repeat_times != 0) {
                    //do when only repeat times not equals to zero
                    play_sound();
                    vibrate_alarm();
                }

            }

            @Override
            public void onFinish() {

                play_sound();
                vibrate_alarm();

            }
        }.start();

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void vibrate_alarm() {
        try {
            if (is_vibration_enabled) {
                // Vibrator pattern values alternate off and on durations: wait 100 ms, vibrate
                // 1000 ms, and so on. Repeat index 2 loops from the third entry, so vibration
                // continues until cancel() is called, by a stop path, the tone's completion
                // listener or the five-second handler.
                long[] pattern = {100L, 1000L, 100L, 1000L};


                try {
                    if (vibrator != null) {
                        // The alarm usage attributes tie the vibration to alarm handling rather
                        // than to ordinary notifications.
                        AudioAttributes audioAttribute = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build();
                        vibrator.vibrate(pattern, 2, audioAttribute);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        }
    }

    public void play_sound() {

        try {
            Log.e("in_alarm_volume", "is_alarm_none " + is_alarm_none);

            // With no tone selected, the player is muted and never prepared. Vibration started by
            // the same tick is cancelled 5000 ms later by a Handler on the calling thread's
            // looper.
            if (is_alarm_none) {
                //tone set to none: mute the player and stop vibrating after 5 seconds

                player.setVolume(0, 0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    }
                }, 5000);

            } else {
                // Each call re-prepares the same player before starting it. An exception here,
                // e.g. with no data source, is swallowed by the outer catch.
                player.prepare();
                player.start();
                // When the tone ends, playback and vibration stop together, so with looping off,
                // each tick vibrates only as long as one pass of the tone.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        Log.e("in_notify", "Successfully Stopped ");
                        mp.stop();
                        vibrator.cancel();
                    }

                });
            }
            player.setLooping(false);
            // Hides the silent-mode notice once sound has been handled without an exception.
            txtNotifySilent.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {

        // Back leaves through the same teardown as the home button.
        exit_activity();

    }

    @Override
    public void onUserLeaveHint() {
        //Home button pressed

        exit_activity();

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void exit_activity() {
        // Vibrator and timer are cancelled only inside the non-null player check; the player is
        // set in onCreate, so this holds after creation.
        try {
            if (player != null) {
                player.stop();
                vibrator.cancel();
                if (repeattmr != null) {
                    repeattmr.cancel();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Home_Activity.current_homescreen_activity != null) {
                    Home_Activity.current_homescreen_activity.finish();

                }
                if (Settings_Activity.current_settings_activity != null) {
                    Settings_Activity.current_settings_activity.finish();
                }
                if (Privacy_Policy.current_privacy_activity != null) {
                    Privacy_Policy.current_privacy_activity.finish();
                }
                finishAndRemoveTask();
            } else {
                if (Home_Activity.current_homescreen_activity != null) {
                    Home_Activity.current_homescreen_activity.finish();

                }
                if (Settings_Activity.current_settings_activity != null) {
                    Settings_Activity.current_settings_activity.finish();
                }
                if (Privacy_Policy.current_privacy_activity != null) {
                    Privacy_Policy.current_privacy_activity.finish();
                }
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {

        // The receiver field is set at construction, and unregistering is wrapped because it
        // throws if the receiver is not registered.
        if (BatInfoReceiver != null) {
            try {
                unregisterReceiver(BatInfoReceiver);

            } catch (Exception e) {

            }


        }
        super.onDestroy();

    }

    /**
     * Reacts to call state changes for the whole life of the listener registration made in
     * onCreate.
     */
    public class check_state_of_Call extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.e("in_notify", "on_call_state_changed " + state);

            switch (state) {
                // Ringing and off-hook share one branch: unless play on call is enabled, sound,
                // vibration and the timer all stop. Returning to idle only logs and does not
                // resume the alarm.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (!play_on_call_enabled) {
                            if (player != null) {

                                player.stop();
                                vibrator.cancel();
                            }
                            if (repeattmr != null) {
                                repeattmr.cancel();
                            }
                        }
                    } catch (Exception e) {
                        // On an exception the base class callback below is skipped.
                        return;
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("in_notify", "on_call_state_changed " + state);

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    public BroadcastReceiver BatInfoReceiver = new BroadcastReceiver() {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context ctxt, Intent intent) {


            if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                try {
                    // Resets the charging-related keys in the same preferences file. commit writes
                    // synchronously before the screen is torn down; putting null for a string key
                    // removes it.
                    editor_pref.putBoolean("CHARGING", false);
                    editor_pref.putString("pPrevLevel", null);
                    editor_pref.putString("pPrevTime", null);
                    editor_pref.putString("Time", null);
                    editor_pref.putBoolean("Notified", false);
                    editor_pref.putBoolean("alarmrang", false);
                    editor_pref.commit();

                } catch (Exception e) {

                }
                try {

                    if (player != null) {
                        player.stop();

                    }
                    // Unlike exit_activity, the vibrator and timer are cancelled independently of
                    // whether the player exists.
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                    if (repeattmr != null) {
                        repeattmr.cancel();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Home_Activity.current_homescreen_activity != null) {
                            Home_Activity.current_homescreen_activity.finish();

                        }
                        if (Settings_Activity.current_settings_activity != null) {
                            Settings_Activity.current_settings_activity.finish();
                        }
                        if (Privacy_Policy.current_privacy_activity != null) {
                            Privacy_Policy.current_privacy_activity.finish();
                        }
                        finishAndRemoveTask();
                    } else {
                        if (Home_Activity.current_homescreen_activity != null) {
                            Home_Activity.current_homescreen_activity.finish();

                        }
                        if (Settings_Activity.current_settings_activity != null) {
                            Settings_Activity.current_settings_activity.finish();
                        }
                        if (Privacy_Policy.current_privacy_activity != null) {
                            Privacy_Policy.current_privacy_activity.finish();
                        }
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("in_notify_activity", "Exception " + e);
                }
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key-down event, so the default key-down handling, volume keys included,
        // never runs while the alarm screen is shown.
        return true;
    }
}
