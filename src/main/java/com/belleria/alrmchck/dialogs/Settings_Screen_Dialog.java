/*
 * Lets the user change one alarm setting at a time in a dialog: alarm volume, repeat count, snooze
 * length, screen status, play in silent mode, vibrate, low battery notification, or alarm during a
 * call. onAttach opens the "battery_status" preferences and its editor. onCreateDialog then loads
 * every stored value into fields, shows only the panel picked by the static Utils.from_module,
 * preselects its controls and wires the listeners. Listeners change only fields and views. The
 * Done handler writes the chosen value back with commit, sets the matching static labels on
 * Settings_Activity, and closes the dialog. Utils.from_module must be set before the dialog is
 * shown, because both onCreateDialog and the Done handler read it.
 */
package com.belleria.alrmchck.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belleria.alrmchck.R;
import com.belleria.alrmchck.Utilsx.RulerSeekBar;
import com.belleria.alrmchck.Utilsx.Utils;
import com.belleria.alrmchck.activities.Settings_Activity;

/**
 * All eight panels live in one inflated layout and stay hidden until one is made visible, so a
 * single dialog class serves every settings row; the host activity must implement
 * Settings_Dialog_Listener or onAttach throws.
 */
public class Settings_Screen_Dialog extends DialogFragment {

    /**
     * One preferences file and one reused editor are shared by every handler. Each write is
     * followed by commit, which stores synchronously, so the re-reads that follow in the Done
     * handler see the new values.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor_pref;
    /**
     * ll_above and ll_below are tap areas around the card that close the dialog without saving.
     * ll_seekbar_level holds the battery slider and is shown only while the "notify" option is
     * chosen.
     */
    LinearLayout ll_above, ll_below, ll_volume, ll_notify, ll_seekbar_level;
    /**
     * Both volume bars get the alarm stream's maximum index as their max, so progress is the
     * stream volume index itself rather than a percentage.
     */
    RulerSeekBar seekbar_volume;
    SeekBar seekbar_battery_level, seekbar_only_thumb;
    /**
     * In each group, child 0 is the "enabled" choice and child 1 the "disabled" one; the
     * preselection code picks a button by that child index.
     */
    RadioGroup rg_notify, rg_screenstatus, rg_silentmode, rg_vibrate, rg_alarm_on_call;
    TextView btn_cancel, btn_done, tv_title_settings_dialog, tv_subtitle_settings_dialog, tv_volume_level, tv_battery_level_set;
    /**
     * Repeat and snooze buttons each have their own click handler that clears the whole set before
     * checking one, so exactly one button per set stays checked.
     */
    RadioButton rb_norepeat, rb_repeat_one, rb_repeat_two, rb_repeat_three, rb_nosnooze, rb_snoozeone, rb_snoozetwo, rb_snoozethree, rb_snoozefour, rb_snoozefive;
    ImageView btn_plus, btn_minus;
    LinearLayout ll_repeat, ll_snooze, ll_screen_status, ll_silent_mode, ll_vibrate, ll_alarm_on_call;
    View dialogLayout;
    Settings_Dialog_Listener dialogListener;

    /**
     * Loaded from preferences in onCreateDialog. Notification and screen status default to true,
     * the other flags to false. The radio panels are preselected from these values.
     */
    public boolean is_notification_enabled, is_vibration_enabled, is_play_in_silent_enabled, is_device_in_charge , screen_status, play_on_call_enabled;
    /**
     * A saved_battery_level of 0 means "do not notify"; otherwise it is a threshold from 1 to 99.
     * selected_repeat_position indexes repeat_list (0..3) and selected_snooze_duration indexes
     * snooze_list (0..5); the snooze index is stored under the key "selected_snooze_position".
     */
    public int saved_volume_level, saved_battery_level, selected_repeat_position = 0, selected_snooze_duration = 0;
    /**
     * Index 0 is a text label, not a number, so every write path treats position 0 apart and calls
     * Integer.parseInt only for 1..3. For example, position 2 parses "2" and stores 2 as
     * repeat_times_value.
     */
    public String[] repeat_list = {"No Repeat", "1", "2", "3"};
    /**
     * Same layout as repeat_list: index 0 is never parsed, and indexes 1..5 turn into the stored
     * snooze_duration_value. For example, index 4 stores 4.
     */
    public String[] snooze_list = {"No snooze", "1", "2", "3", "4", "5"};

    /**
     * URI string of the saved alarm tone; when none is stored it falls back to the system default
     * alarm URI.
     */
    String ringtone;
    /**
     * Used to read and set the alarm stream volume. It is only assigned on API 23 and above.
     */
    public AudioManager audioManager;

    /**
     * Contract the host activity must meet; onAttach casts the context to it.
     */
    public interface Settings_Dialog_Listener {
        void on_progress_changed(int entered_progress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return true; // pretend we've processed it
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    return true; // pretend we've processed it
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Settings_Screen_Dialog.this.dismiss();
                    return true;
                }
                return true; // pretend we've processed it
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Kept in a field because the Done handler looks up the checked radio button through
        // dialogLayout.findViewById.
        dialogLayout = inflater.inflate(R.layout.settings_screen_dialog, null);

        ll_above = dialogLayout.findViewById(R.id.ll_above);
        ll_below = dialogLayout.findViewById(R.id.ll_below);

        btn_cancel = dialogLayout.findViewById(R.id.btn_cancel);
        btn_done = dialogLayout.findViewById(R.id.btn_done);

        tv_title_settings_dialog = dialogLayout.findViewById(R.id.tv_title_settings_dialog);
        tv_subtitle_settings_dialog = dialogLayout.findViewById(R.id.tv_subtitle_settings_dialog);

        ll_volume = dialogLayout.findViewById(R.id.ll_volume);
        seekbar_volume = dialogLayout.findViewById(R.id.seekbar_volume);
        seekbar_only_thumb = dialogLayout.findViewById(R.id.seekbar_only_thumb);
        tv_volume_level = dialogLayout.findViewById(R.id.tv_volume_level);

        ll_repeat = dialogLayout.findViewById(R.id.ll_repeat);
        rb_norepeat = dialogLayout.findViewById(R.id.rb_norepeat);
        rb_repeat_one = dialogLayout.findViewById(R.id.rb_repeat_one);
        rb_repeat_two = dialogLayout.findViewById(R.id.rb_repeat_two);
        rb_repeat_three = dialogLayout.findViewById(R.id.rb_repeat_three);

        ll_snooze = dialogLayout.findViewById(R.id.ll_snooze);
        rb_nosnooze = dialogLayout.findViewById(R.id.rb_nosnooze);
        rb_snoozeone = dialogLayout.findViewById(R.id.rb_snoozeone);
        rb_snoozetwo = dialogLayout.findViewById(R.id.rb_snoozetwo);
        rb_snoozethree = dialogLayout.findViewById(R.id.rb_snoozethree);
        rb_snoozefour = dialogLayout.findViewById(R.id.rb_snoozefour);
        rb_snoozefive = dialogLayout.findViewById(R.id.rb_snoozefive);

        ll_screen_status = dialogLayout.findViewById(R.id.ll_screen_status);
        rg_screenstatus = dialogLayout.findViewById(R.id.rg_screenstatus);

        ll_silent_mode = dialogLayout.findViewById(R.id.ll_silent_mode);
        rg_silentmode = dialogLayout.findViewById(R.id.rg_silentmode);

        ll_vibrate = dialogLayout.findViewById(R.id.ll_vibrate);
        rg_vibrate = dialogLayout.findViewById(R.id.rg_vibrate);

        ll_notify = dialogLayout.findViewById(R.id.ll_notify);
        ll_seekbar_level = dialogLayout.findViewById(R.id.ll_seekbar_level);
        rg_notify = dialogLayout.findViewById(R.id.rg_notify);

        seekbar_battery_level = dialogLayout.findViewById(R.id.seekbar_battery_level);
        tv_battery_level_set = dialogLayout.findViewById(R.id.tv_battery_level_set);
        btn_minus = dialogLayout.findViewById(R.id.btn_minus);
        btn_plus = dialogLayout.findViewById(R.id.btn_plus);

        ll_alarm_on_call = dialogLayout.findViewById(R.id.ll_alarm_on_call);
        rg_alarm_on_call = dialogLayout.findViewById(R.id.rg_alarm_on_call);

        // onAttach normally opens the preferences first; this guard opens them again only if pref
        // is still null.
        if (pref == null) {
            pref = getActivity().getSharedPreferences("battery_status",
                    Context.MODE_PRIVATE);
            editor_pref = pref.edit();
        }

        // Each read supplies its own default, so a fresh install shows notification on, screen
        // status on, everything else off, and no battery threshold.
        is_device_in_charge = pref.getBoolean("CHARGING", false);
        is_notification_enabled = pref.getBoolean("is_notification_enabled", true);
        is_vibration_enabled = pref.getBoolean("is_vibration_enabled", false);
        is_play_in_silent_enabled = pref.getBoolean("play_in_silent_mode", false);
        play_on_call_enabled = pref.getBoolean("play_on_call", false);
        screen_status = pref.getBoolean("screen_status", true);
        saved_battery_level = pref.getInt("battery_level", 0);
        selected_repeat_position = pref.getInt("selected_repeat_position", 0);
        // The snooze index is read from "selected_snooze_position", the same key
        // initialise_snooze_duration and the module 3 Done branch write.
        selected_snooze_duration = pref.getInt("selected_snooze_position", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        ringtone = pref.getString("SAVED_ALARM_TONE", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRingtone is only called on API 23 and above; its result is not kept.
            RingtoneManager.getRingtone(this.getContext().getApplicationContext(), Uri.parse(ringtone));
        }

        // Hides all eight panel containers so only the one chosen below becomes visible.
        reset_all_views();


        // With a max of, say, 7, each bar has 8 positions (0..7), and progress 5 is shown as 71 %.
        seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        seekbar_only_thumb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

        // Utils.from_module: 1 volume, 2 repeat, 3 snooze, 4 screen status, 5 silent mode,
        // 6 vibrate, 7 notify, 8 alarm on call
        if (Utils.from_module == 1) {
            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_volume_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_volume_subtitle));
            ll_volume.setVisibility(View.VISIBLE);
            // Moves both volume bars to the stream's current index and refreshes both percentage
            // labels.
            set_system_volume();
        } else if (Utils.from_module == 2) {
            // The repeat set is cleared first; set_repeat_snooze_values then checks the stored
            // repeat and snooze choices together, although only the repeat panel is visible.
            reset_all_repeat_radiobtns();
            set_repeat_snooze_values();

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_repeat_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_repeat_subtitle));
            ll_repeat.setVisibility(View.VISIBLE);
        } else if (Utils.from_module == 3) {
            reset_all_snooze_radiobtns();
            set_repeat_snooze_values();

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_snooze_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_snooze_subtitle));
            ll_snooze.setVisibility(View.VISIBLE);
        } else if(Utils.from_module ==  4){

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_ss_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_ss_subtitle));
            ll_screen_status.setVisibility(View.VISIBLE);

            // true selects child 0 and false selects child 1; the Done handler later tells them
            // apart by the button's text.
            if(screen_status){
                RadioButton rb_screenstatus_one = (RadioButton) rg_screenstatus.getChildAt(0);
                rb_screenstatus_one.setChecked(true);
            }
            else{
                RadioButton rb_screenstatus_two = (RadioButton) rg_screenstatus.getChildAt(1);
                rb_screenstatus_two.setChecked(true);
            }
        }

        else if(Utils.from_module ==  5){

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_silent_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_silent_subtitle));
            ll_silent_mode.setVisibility(View.VISIBLE);

            if(is_play_in_silent_enabled){
                RadioButton rb_silentmode_one = (RadioButton) rg_silentmode.getChildAt(0);
                rb_silentmode_one.setChecked(true);
            }
            else{
                RadioButton rb_silentmode_two = (RadioButton) rg_silentmode.getChildAt(1);
                rb_silentmode_two.setChecked(true);
            }
        }

        else if(Utils.from_module ==  6){

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_vibrate_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_vibrate_subtitle));
            ll_vibrate.setVisibility(View.VISIBLE);

            if(is_vibration_enabled){
                RadioButton rb_vibrate_one = (RadioButton) rg_vibrate.getChildAt(0);
                rb_vibrate_one.setChecked(true);
            }
            else{
                RadioButton rb_vibrate_two = (RadioButton) rg_vibrate.getChildAt(1);
                rb_vibrate_two.setChecked(true);
            }
        }

        else if(Utils.from_module ==  7){

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_notify_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_notify_subtitle));
            ll_notify.setVisibility(View.VISIBLE);

            // A stored level of 0 means notifications are off, so the "do not notify" button is
            // checked and the slider row is hidden. Any other value shows the slider at that
            // level, for example 20 shows "20 %".
            if(saved_battery_level == 0){
                RadioButton rb_notify_two = (RadioButton) rg_notify.getChildAt(1);
                rb_notify_two.setChecked(true);

                ll_seekbar_level.setVisibility(View.GONE);

            }
            else{
                RadioButton rb_notify_one = (RadioButton) rg_notify.getChildAt(0);
                rb_notify_one.setChecked(true);

                ll_seekbar_level.setVisibility(View.VISIBLE);
                tv_battery_level_set.setText(saved_battery_level + " %");
                seekbar_battery_level.setProgress(saved_battery_level);
            }
        }

        else if(Utils.from_module ==  8){

            tv_title_settings_dialog.setText(getResources().getString(R.string.settings_dialog_alarmoncall_title));
            tv_subtitle_settings_dialog.setText(getResources().getString(R.string.settings_dialog_alarmoncall_subtitle));
            ll_alarm_on_call.setVisibility(View.VISIBLE);

            if(play_on_call_enabled){
                RadioButton rb_alarm_on_call_one = (RadioButton) rg_alarm_on_call.getChildAt(0);
                rb_alarm_on_call_one.setChecked(true);
            }
            else{
                RadioButton rb_alarm_on_call_two = (RadioButton) rg_alarm_on_call.getChildAt(1);
                rb_alarm_on_call_two.setChecked(true);
            }
        }

        // Repeat clicks only update the field and the checks. Nothing is stored until Done, so
        // Cancel leaves the saved repeat count as it was.
        rb_norepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_all_repeat_radiobtns();
                rb_norepeat.setChecked(true);
                selected_repeat_position = 0;
            }
        });

        rb_repeat_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_all_repeat_radiobtns();
                rb_repeat_one.setChecked(true);
                selected_repeat_position = 1;
            }
        });

        rb_repeat_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset_all_repeat_radiobtns();
                rb_repeat_two.setChecked(true);
                selected_repeat_position = 2;
            }
        });

        rb_repeat_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset_all_repeat_radiobtns();
                rb_repeat_three.setChecked(true);
                selected_repeat_position = 3;
            }
        });

        // Snooze clicks work the same way as the repeat ones: the field changes now, and the
        // preference changes only on Done.
        rb_nosnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_all_snooze_radiobtns();
                rb_nosnooze.setChecked(true);
                selected_snooze_duration = 0;
            }
        });

        rb_snoozeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_all_snooze_radiobtns();
                rb_snoozeone.setChecked(true);
                selected_snooze_duration = 1;
            }
        });

        rb_snoozetwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset_all_snooze_radiobtns();
                rb_snoozetwo.setChecked(true);
                selected_snooze_duration = 2;
            }
        });

        rb_snoozethree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset_all_snooze_radiobtns();
                rb_snoozethree.setChecked(true);
                selected_snooze_duration = 3;
            }
        });

        rb_snoozefour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset_all_snooze_radiobtns();
                rb_snoozefour.setChecked(true);
                selected_snooze_duration = 4;
            }
        });

        rb_snoozefive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset_all_snooze_radiobtns();
                rb_snoozefive.setChecked(true);
                selected_snooze_duration = 5;
            }
        });

        // Switching to "notify me" always restarts the slider at 1, not at the stored level. This
        // listener is registered after the preselection above, so opening the panel with a stored
        // level does not reset it to 1.
        rg_notify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                saved_battery_level = pref.getInt("battery_level", 0);
                Log.e("in_radio_group_checked" , "battery_level " + saved_battery_level);
                if(checkedId == R.id.notify_me){
                    ll_seekbar_level.setVisibility(View.VISIBLE);
                    seekbar_battery_level.setProgress(1);
                    tv_battery_level_set.setText("1 %");
                }
                else if(checkedId == R.id.donot_notify){
                    ll_seekbar_level.setVisibility(View.GONE);
                }
            }
        });

        // Each volume bar pushes its progress into the other so the two stay in step. set_volume
        // only refreshes the dialog's percentage label; the stream volume itself changes on Done.
        seekbar_only_thumb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekbar_volume.setProgress(progress);
                set_volume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The last dragged value is recorded here, but the Done handler reads
                // seekbar_volume directly anyway.
                saved_volume_level = seekBar.getProgress();
            }
        });

        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekbar_only_thumb.setProgress(progress);
                set_volume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saved_volume_level = seekBar.getProgress();
            }
        });

        // The label never shows below 1 %, even when the slider sits at 0; for example, progress 0
        // is shown as "1 %".
        seekbar_battery_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress <= 1) {
                    progress = 1;
                }

                tv_battery_level_set.setText(String.valueOf(progress) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same floor as the label: releasing at 0 or 1 records 1, so an active
                // notification never holds the "off" value 0.
                if (seekBar.getProgress() <= 1) {
                    saved_battery_level = 1;
                } else
                    saved_battery_level = seekBar.getProgress();
            }
        });

        // Steps the threshold down by one but not below 1; for example 1 stays at 1 and 15 becomes
        // 14.
        btn_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saved_battery_level = Math.max(1, seekbar_battery_level.getProgress() - 1);
                tv_battery_level_set.setText(saved_battery_level + " %");
                seekbar_battery_level.setProgress(saved_battery_level);
            }
        });

        // Steps the threshold up by one but not above 99; for example 99 stays at 99 and 40
        // becomes 41.
        btn_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saved_battery_level = Math.min(99, seekbar_battery_level.getProgress() + 1);

                tv_battery_level_set.setText(saved_battery_level + " %");
                seekbar_battery_level.setProgress(saved_battery_level);
            }
        });

        // Saves only the setting for the panel that is shown, updates the matching static label on
        // Settings_Activity, then closes the dialog. Any other Utils.from_module value just closes
        // it.
        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.from_module == 1) {
                    // Sets the alarm stream to the slider index with flags 0, so no system volume
                    // UI appears. set_system_volume then reads the stream back to refresh both
                    // labels.
                    saved_volume_level = seekbar_volume.getProgress();
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, saved_volume_level, 0);
                    set_system_volume();
                } else if (Utils.from_module == 2) {
                    // Repeat and snooze are kept consistent: repeat 0 forces snooze to 0, and a
                    // repeat above 0 with no stored snooze forces snooze to 1. For example, repeat
                    // 2 with snooze 0 stores repeat_times_value 2, snooze index 1 and
                    // snooze_duration_value 1.
                    editor_pref.putInt("selected_repeat_position", selected_repeat_position);
                    editor_pref.commit();
                    // The snooze index is read from preferences rather than the field, so the
                    // forcing rule checks the stored value.
                    selected_snooze_duration = pref.getInt("selected_snooze_position", 0);

                    if (selected_repeat_position == 0) {
                        editor_pref.putInt("repeat_times_value", 0);
                        editor_pref.commit();
                        initialise_snooze_duration(0);
                    } else {
                        if (selected_snooze_duration == 0) {
                            initialise_snooze_duration(1);
                        }

                        editor_pref.putInt("repeat_times_value",
                                Integer.parseInt(repeat_list[selected_repeat_position]));
                        editor_pref.commit();
                    }
                    // Re-reading both indexes after the writes makes the labels show what was
                    // actually stored, including a snooze value forced above.
                    selected_repeat_position = pref.getInt("selected_repeat_position", 0);
                    selected_snooze_duration = pref.getInt("selected_snooze_position", 0);

                    // Only indexes 0..3 have a label; any other value leaves tv_repeat_value
                    // unchanged.
                    switch (selected_repeat_position) {
                        case 0:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_one));
                            break;
                        case 1:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_two));
                            break;
                        case 2:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_three));
                            break;
                        case 3:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_four));
                            break;
                    }

                    // Only indexes 0..5 have a label; any other value leaves tv_snooze_value
                    // unchanged.
                    switch (selected_snooze_duration) {
                        case 0:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_one));
                            break;
                        case 1:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_two));
                            break;
                        case 2:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_three));
                            break;
                        case 3:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_four));
                            break;
                        case 4:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_five));
                            break;
                        case 5:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_six));
                            break;
                    }
                } else if (Utils.from_module == 3) {
                    // Mirrors the repeat branch: snooze 0 forces repeat to 0, and a snooze above 0
                    // with no stored repeat forces repeat to 1. For example, snooze 3 with repeat
                    // 0 stores snooze_duration_value 3, repeat index 1 and repeat_times_value 1.
                    editor_pref.putInt("selected_snooze_position", selected_snooze_duration);
                    editor_pref.commit();
                    selected_repeat_position = pref.getInt("selected_repeat_position", 0);

                    if (selected_snooze_duration == 0) {
                        editor_pref.putInt("snooze_duration_value", 0);
                        editor_pref.commit();
                        initialise_repeat_timer(0);
                    } else {
                        if (selected_repeat_position == 0) {
                            initialise_repeat_timer(1);
                        }

                        editor_pref.putInt("snooze_duration_value",
                                Integer.parseInt(snooze_list[selected_snooze_duration]));
                        editor_pref.commit();
                    }
                    selected_repeat_position = pref.getInt("selected_repeat_position", 0);
                    selected_snooze_duration = pref.getInt("selected_snooze_position", 0);

                    switch (selected_repeat_position) {
                        case 0:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_one));
                            break;
                        case 1:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_two));
                            break;
                        case 2:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_three));
                            break;
                        case 3:
                            Settings_Activity.tv_repeat_value.setText(getResources().getString(R.string.repeat_type_four));
                            break;
                    }

                    switch (selected_snooze_duration) {
                        case 0:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_one));
                            break;
                        case 1:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_two));
                            break;
                        case 2:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_three));
                            break;
                        case 3:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_four));
                            break;
                        case 4:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_five));
                            break;
                        case 5:
                            Settings_Activity.tv_snooze_value.setText(getResources().getString(R.string.snooze_type_six));
                            break;
                    }
                } else if(Utils.from_module ==  4){

                    // getCheckedRadioButtonId returns -1 when nothing is checked, and then nothing
                    // is saved. Otherwise the choice is decided by comparing the button's text
                    // with ss_type_one, so the layout text and that string must match.
                    int selectedId = rg_screenstatus.getCheckedRadioButtonId();
                    RadioButton radioButton = dialogLayout.findViewById(selectedId);
                    if(selectedId != -1) {
                        Log.e("in_settings_dialog", "selectedId " + radioButton.getText().toString());
                        if(radioButton.getText().toString().equals(getResources().getString(R.string.ss_type_one))){
                            editor_pref.putBoolean("screen_status", true);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_screen_status.setText(getResources().getString(R.string.ss_settings_enabled));
                        } else {
                            editor_pref.putBoolean("screen_status" , false);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_screen_status.setText(getResources().getString(R.string.ss_settings_disabled));
                        }
                    }
                }

                else if(Utils.from_module ==  5){

                    // Same text comparison as the screen status branch, against silent_type_one,
                    // to save the play in silent mode flag.
                    int selectedId = rg_silentmode.getCheckedRadioButtonId();
                    RadioButton radioButton = dialogLayout.findViewById(selectedId);
                    if(selectedId != -1) {
                        Log.e("in_settings_dialog", "selectedId " + radioButton.getText().toString());
                        if(radioButton.getText().toString().equals(getResources().getString(R.string.silent_type_one))){
                            editor_pref.putBoolean("play_in_silent_mode", true);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_silent_mode.setText(getResources().getString(R.string.silent_text_settings_enabled));
                        } else {
                            editor_pref.putBoolean("play_in_silent_mode" , false);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_silent_mode.setText(getResources().getString(R.string.silent_text_settings_disabled));
                        }
                    }
                }

                else if(Utils.from_module ==  6){

                    // Same text comparison, against vibrate_type_one, to save the vibration flag.
                    int selectedId = rg_vibrate.getCheckedRadioButtonId();
                    RadioButton radioButton = dialogLayout.findViewById(selectedId);
                    if(selectedId != -1) {
                        Log.e("in_settings_dialog", "selectedId " + radioButton.getText().toString());
                        if(radioButton.getText().toString().equals(getResources().getString(R.string.vibrate_type_one))){
                            editor_pref.putBoolean("is_vibration_enabled", true);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_vibrate_mode.setText(getResources().getString(R.string.vibrate_settings_enabled));
                        } else {
                            editor_pref.putBoolean("is_vibration_enabled" , false);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_vibrate_mode.setText(getResources().getString(R.string.vibrate_settings_disabled));
                        }
                    }
                }

                else if(Utils.from_module ==  7){

                    // Unlike the other flag panels, no Settings_Activity label is updated here;
                    // only the stored battery_level and this dialog's own views change.
                    int selectedId = rg_notify.getCheckedRadioButtonId();
                    RadioButton radioButton = dialogLayout.findViewById(selectedId);
                    if(selectedId != -1) {
                        Log.e("in_settings_dialog", "selectedId " + radioButton.getText().toString());
                        if(radioButton.getText().toString().equals(getResources().getString(R.string.notify_type_one))){
                            // "Notify me" stores at least 1, so 0 keeps meaning "off"; a slider at
                            // 0 is saved as 1, and one at 35 as 35.
                            saved_battery_level = Math.max(1, seekbar_battery_level.getProgress());
                            seekbar_battery_level.setProgress(saved_battery_level);
                            tv_battery_level_set.setText(saved_battery_level + " %");
                            editor_pref.putInt("battery_level", saved_battery_level);
                            editor_pref.commit();
                        } else {
                            // "Do not notify" stores 0, the value onCreateDialog reads as
                            // notifications off.
                            saved_battery_level = 0;
                            seekbar_battery_level.setProgress(saved_battery_level);
                            tv_battery_level_set.setText("0 %");
                            editor_pref.putInt("battery_level", 0);
                            editor_pref.commit();

                            seekbar_battery_level.setProgress(0);
                        }
                    }
                }

                else if(Utils.from_module ==  8){

                    // Same text comparison, against alarmoncall_type_one, to save the play on call
                    // flag.
                    int selectedId = rg_alarm_on_call.getCheckedRadioButtonId();
                    RadioButton radioButton = dialogLayout.findViewById(selectedId);
                    if(selectedId != -1) {
                        Log.e("in_settings_dialog", "selectedId " + radioButton.getText().toString());
                        if(radioButton.getText().toString().equals(getResources().getString(R.string.alarmoncall_type_one))){
                            editor_pref.putBoolean("play_on_call", true);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_alarm_on_call.setText(getResources().getString(R.string.alarmoncall_settings_type_one));
                        } else {
                            editor_pref.putBoolean("play_on_call", false);
                            editor_pref.commit();
                            Settings_Activity.tv_selected_alarm_on_call.setText(getResources().getString(R.string.alarmoncall_settings_type_two));
                        }
                    }
                }

                // Dismiss runs whichever branch ran, including when nothing was checked and
                // nothing was saved.
                dismiss();
            }
        });

        ll_above.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ll_below.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Cancel closes without writing anything. The volume slider has only changed a label, so
        // the alarm stream stays at its earlier level.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The colour has alpha 0, so the host activity's window background becomes fully
        // transparent; the dialog's own window is made transparent in onStart.
        getActivity().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.argb(0, 255, 255, 255)));//transparent

        // The dialog uses only the inflated layout, with no builder title or buttons; Done and
        // Cancel are views inside that layout.
        builder.setView(dialogLayout);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Turns the stream's current index into a whole percentage by cutting the double's text at the
     * decimal point, which truncates rather than rounds. For example, current 5 and max 7 gives
     * "71.42857142857143", which becomes "71". Both labels and both volume bars are updated.
     */
    public void set_system_volume() {
        double max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        double current_volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        String volume_level = String.valueOf((current_volume / max_volume) * 100);
        int position = volume_level.lastIndexOf(".");
        if (position >= 0) {
            volume_level = volume_level.substring(0, position);
        }

        Log.e("in_volume", "volume_level  " + volume_level);
        // The Settings_Activity label uses "71%" with no space, while the dialog label uses "71
        // %".
        Settings_Activity.tv_saved_volume.setText(volume_level + "%");
        tv_volume_level.setText(volume_level + " %");
        seekbar_volume.setProgress((int) current_volume);
        seekbar_only_thumb.setProgress((int) current_volume);
    }

    /**
     * Same truncated percentage as set_system_volume, but taken from the slider instead of the
     * stream; only the dialog label changes. For example, progress 3 of max 6 gives "50.0", shown
     * as "50 %".
     */
    public void set_volume() {
        double max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        double current_volume = seekbar_volume.getProgress();

        String volume_level = String.valueOf((current_volume / max_volume) * 100);
        int position = volume_level.lastIndexOf(".");
        if (position >= 0) {
            volume_level = volume_level.substring(0, position);
        }

        Log.e("in_volume", "volume_level  " + volume_level);
        tv_volume_level.setText(volume_level + " %");

    }

    /**
     * Checks the buttons matching both stored indexes; an index outside 0..3 or 0..5 leaves that
     * set with nothing checked.
     */
    public void set_repeat_snooze_values() {
        switch (selected_repeat_position) {
            case 0:
                rb_norepeat.setChecked(true);
                break;
            case 1:
                rb_repeat_one.setChecked(true);
                break;
            case 2:
                rb_repeat_two.setChecked(true);
                break;
            case 3:
                rb_repeat_three.setChecked(true);
                break;
        }

        switch (selected_snooze_duration) {
            case 0:
                rb_nosnooze.setChecked(true);
                break;
            case 1:
                rb_snoozeone.setChecked(true);
                break;
            case 2:
                rb_snoozetwo.setChecked(true);
                break;
            case 3:
                rb_snoozethree.setChecked(true);
                break;
            case 4:
                rb_snoozefour.setChecked(true);
                break;
            case 5:
                rb_snoozefive.setChecked(true);
                break;
        }
    }

    /**
     * Clears every repeat button so that the following setChecked leaves exactly one checked.
     */
    public void reset_all_repeat_radiobtns() {
        rb_norepeat.setChecked(false);
        rb_repeat_one.setChecked(false);
        rb_repeat_two.setChecked(false);
        rb_repeat_three.setChecked(false);
    }

    /**
     * Clears every snooze button for the same reason as the repeat reset.
     */
    public void reset_all_snooze_radiobtns() {
        rb_nosnooze.setChecked(false);
        rb_snoozeone.setChecked(false);
        rb_snoozetwo.setChecked(false);
        rb_snoozethree.setChecked(false);
        rb_snoozefour.setChecked(false);
        rb_snoozefive.setChecked(false);
    }

    /**
     * Hides the eight panel containers; ll_seekbar_level sits inside ll_notify and is set
     * separately.
     */
    public void reset_all_views() {
        ll_volume.setVisibility(View.GONE);
        ll_repeat.setVisibility(View.GONE);
        ll_snooze.setVisibility(View.GONE);
        ll_screen_status.setVisibility(View.GONE);
        ll_silent_mode.setVisibility(View.GONE);
        ll_vibrate.setVisibility(View.GONE);
        ll_alarm_on_call.setVisibility(View.GONE);
        ll_notify.setVisibility(View.GONE);
    }

    /**
     * Writes the snooze index and its numeric value in one commit. The index must be 0..5: 0
     * stores value 0 without parsing, and for example 1 parses "1" and stores 1. It is called here
     * only with 0 or 1.
     */
    public void initialise_snooze_duration(int selected_value) {
        editor_pref.putInt("selected_snooze_position", selected_value);
        if (selected_value == 0)
            editor_pref.putInt("snooze_duration_value", 0);
        else
            editor_pref.putInt("snooze_duration_value", Integer.parseInt(snooze_list[selected_value]));
        editor_pref.commit();
    }

    /**
     * Repeat counterpart of initialise_snooze_duration: index 0..3, 0 stores 0, and for example 1
     * stores 1, all in one commit.
     */
    public void initialise_repeat_timer(int selected_value) {
        editor_pref.putInt("selected_repeat_position", selected_value);
        if (selected_value == 0)
            editor_pref.putInt("repeat_times_value", 0);
        else
            editor_pref.putInt("repeat_times_value", Integer.parseInt(repeat_list[selected_value]));
        editor_pref.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            pref = context.getSharedPreferences("battery_status",
                    Context.MODE_PRIVATE);
            editor_pref = pref.edit();
            dialogListener = (Settings_Dialog_Listener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(" Activity must implement Settings_Dialog_Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        dialogListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
