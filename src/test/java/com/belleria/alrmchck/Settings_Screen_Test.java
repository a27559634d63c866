/*
 * Drives the settings screen under Robolectric and checks what each row saves to shared
 * preferences, shows in its summary text, or starts. Each test builds a fresh Settings_Activity
 * through open_settings and taps rows with tap. A row's dialog is reached through the static
 * Settings_Activity.settings_screen_dialog, so pending fragment transactions must run before the
 * dialog is read. Preferences read through prefs keep their values across calls within one test,
 * so later assertions can check what earlier dialogs saved. Started activities are read one per
 * getNextStartedActivity call, in the order they were started.
 */
package com.belleria.alrmchck;

import static com.belleria.alrmchck.Device.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belleria.alrmchck.Utilsx.Utils;
import com.belleria.alrmchck.activities.Home_Activity;
import com.belleria.alrmchck.activities.Privacy_Policy;
import com.belleria.alrmchck.activities.Settings_Activity;
import com.belleria.alrmchck.service.Battery_Service_Class;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Settings_Screen_Test {

    /**
     * Builds the activity through the full create, start and resume lifecycle, then empties its
     * started-activity queue. A later started() or getNextStartedActivity call therefore sees only
     * what the test's own taps launched.
     */
    static Settings_Activity open_settings() {
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        shadowOf(settings).clearNextStartedActivities();
        return settings;
    }

    /**
     * Every row tap goes through here: Device.wait_past_double_tap runs before the click and
     * Device.idle after it, so assertions follow only once both have run.
     */
    static void tap(Activity activity, int id) {
        Device.wait_past_double_tap();
        activity.findViewById(id).performClick();
        Device.idle();
    }

    /**
     * DialogFragment.show only commits a transaction, and getDialog stays null until that
     * transaction executes. Forcing it here makes the dialog available. The fragment lives in one
     * static field, so the returned dialog belongs to whichever row was tapped last.
     */
    static Dialog open_row(Settings_Activity settings, int row) {
        tap(settings, row);
        settings.getFragmentManager().executePendingTransactions();
        return Settings_Activity.settings_screen_dialog.getDialog();
    }

    // Nothing in the settings screen opens module 7, so the test shows it the way the rows do
    static Dialog open_notify_dialog(Settings_Activity settings) {
        // from_module is set before show. The first flush settles any transaction still pending
        // from an earlier dialog before the same fragment is shown again, and the second flush
        // makes its dialog available.
        Utils.from_module = 7;
        settings.getFragmentManager().executePendingTransactions();
        Settings_Activity.settings_screen_dialog.show(settings.getFragmentManager(), "");
        settings.getFragmentManager().executePendingTransactions();
        return Settings_Activity.settings_screen_dialog.getDialog();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes one entry from the started queue; a NullPointerException here means nothing was
     * started since the last read.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tone_picker_asks_for_storage_then_saves_the_choice() {
        Settings_Activity settings = open_settings();
        // The tone row asks for storage first. The test answers by calling
        // onRequestPermissionsResult itself, because Robolectric delivers no result on its own.
        tap(settings, R.id.iv_alarm_tone);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // denied for good: the permission library's settings screen, declared in the app's manifest
        settings.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent app_settings = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A non-null resolveActivity proves the target is declared in the manifest; an undeclared
        // activity would resolve to null.
        assertNotNull(settings.getPackageManager().resolveActivity(app_settings, 0));

        // Granting at the application level as well as passing GRANTED keeps both views of the
        // permission in agreement.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        // Any content URI fits here; the test only checks that its string form is saved unchanged
        // under SAVED_ALARM_TONE.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs().getString("SAVED_ALARM_TONE", null));
        assertFalse(prefs().getBoolean("ALARM_NULL", true));

        // A result with no picked URI is the "None" choice. ALARM_NULL flips to true, and the
        // summary reads "None " with its trailing space. It does so both here and on a freshly
        // built screen, which shows the choice was persisted and not only drawn.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertTrue(prefs().getBoolean("ALARM_NULL", false));
        assertEquals("None ", text(settings, R.id.tv_selected_tone));
        assertEquals("None ", text(open_settings(), R.id.tv_selected_tone));
    }

    @Test
    public void volume_dialog_sets_the_alarm_stream() {
        Settings_Activity settings = open_settings();
        Dialog dialog = open_row(settings, R.id.iv_alarm_volume);
        ((SeekBar) dialog.findViewById(R.id.seekbar_volume)).setProgress(3);
        dialog.findViewById(R.id.btn_done).performClick();
        AudioManager audio = Device.app().getSystemService(AudioManager.class);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The expected string is computed the way the screen is expected to compute it. For
        // example, with a maximum of 7 it is 3 * 100 / 7 = 42 by integer division, shown as "42%".
        assertEquals(3 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) + "%", text(settings, R.id.tv_saved_volume));
    }

    @Test
    public void repeat_choice_brings_a_snooze_and_no_snooze_clears_the_repeat() {
        Settings_Activity settings = open_settings();
        Dialog dialog = open_row(settings, R.id.iv_alarm_repeat);
        // Choosing two repeats must also store a snooze of 1 and show "1 minute", so the repeat
        // and snooze rows stay linked.
        dialog.findViewById(R.id.rb_repeat_two).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(2, prefs().getInt("selected_repeat_position", 0));
        assertEquals(2, prefs().getInt("repeat_times_value", 0));
        assertEquals(1, prefs().getInt("snooze_duration_value", 0));
        assertEquals("2 times", text(settings, R.id.tv_repeat_value));
        assertEquals("1 minute", text(settings, R.id.tv_snooze_value));

        // This checks the reverse link: no snooze resets repeats to 0 and both summaries to their
        // "No" texts. The getInt defaults differ from the expected values, so an unwritten key
        // fails.
        dialog = open_row(settings, R.id.iv_alarm_snooze);
        dialog.findViewById(R.id.rb_nosnooze).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(0, prefs().getInt("snooze_duration_value", 1));
        assertEquals(0, prefs().getInt("repeat_times_value", 1));
        assertEquals("No Repeat", text(settings, R.id.tv_repeat_value));
        assertEquals("No snooze", text(settings, R.id.tv_snooze_value));
    }

    @Test
    public void snooze_choice_brings_one_repeat() {
        Settings_Activity settings = open_settings();
        Dialog dialog = open_row(settings, R.id.iv_alarm_snooze);
        // In a fresh test, a snooze of 3 is expected to bring one repeat and the singular text "1
        // time".
        dialog.findViewById(R.id.rb_snoozethree).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(3, prefs().getInt("selected_snooze_position", 0));
        assertEquals(3, prefs().getInt("snooze_duration_value", 0));
        assertEquals(1, prefs().getInt("repeat_times_value", 0));
        assertEquals("1 time", text(settings, R.id.tv_repeat_value));
    }

    @Test
    public void screen_silent_vibrate_and_call_choices_are_saved() {
        Settings_Activity settings = open_settings();
        // Each row holds the icon to tap, the radio group in its dialog and the summary TextView,
        // aligned by index with keys and row_texts.
        int[][] rows = {
                {R.id.iv_alarm_screenstatus, R.id.rg_screenstatus, R.id.tv_selected_screen_status},
                {R.id.iv_alarm_silent, R.id.rg_silentmode, R.id.tv_selected_silent_mode},
                {R.id.iv_alarm_vibrate, R.id.rg_vibrate, R.id.tv_selected_vibrate_mode},
                {R.id.iv_alarm_oncall, R.id.rg_alarm_on_call, R.id.tv_selected_alarm_on_call}};
        String[] keys = {"screen_status", "play_in_silent_mode", "is_vibration_enabled", "play_on_call"};
        String[][] row_texts = {{"Shown on lock screen", "Hidden on lock screen"},
                {"Plays in silent mode", "Muted in silent mode"}, {"Vibration on", "Vibration off"},
                {"Rings during calls", "Silent during calls"}};
        for (int i = 0; i < rows.length; i++) {
            // Choice 1 runs first so the saved value changes on each pass. Child 0 means true and
            // child 1 false. For vibrate, choice 1 expects false and "Vibration off", then choice
            // 0 expects true and "Vibration on".
            for (int choice = 1; choice >= 0; choice--) {
                Dialog dialog = open_row(settings, rows[i][0]);
                RadioGroup group = dialog.findViewById(rows[i][1]);
                group.check(group.getChildAt(choice).getId());
                dialog.findViewById(R.id.btn_done).performClick();
                // The getBoolean default is the opposite of the expected value, so the assertion
                // fails if the key was never written.
                assertEquals(keys[i], choice == 0, prefs().getBoolean(keys[i], choice != 0));
                assertEquals(row_texts[i][choice], text(settings, rows[i][2]));
            }
        }
    }

    @Test
    public void notify_dialog_saves_the_level_or_zero() {
        Settings_Activity settings = open_settings();
        Dialog dialog = open_notify_dialog(settings);
        ((RadioGroup) dialog.findViewById(R.id.rg_notify)).check(R.id.notify_me);
        // Three pluses and one minus are expected to leave the label at "3 %", and done saves the
        // same 3.
        dialog.findViewById(R.id.btn_plus).performClick();
        dialog.findViewById(R.id.btn_plus).performClick();
        dialog.findViewById(R.id.btn_minus).performClick();
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("3 %", ((TextView) dialog.findViewById(R.id.tv_battery_level_set)).getText().toString());
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(3, prefs().getInt("battery_level", 0));

        dialog = open_notify_dialog(settings);
        // Reopening must show the saved 3 on the seek bar, so the dialog reads battery_level back
        // when it is built.
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.seekbar_battery_level)).getProgress());
        // the far left of the bar shows 1 % and saves it
        ((SeekBar) dialog.findViewById(R.id.seekbar_battery_level)).setProgress(0);
        assertEquals("1 %", ((TextView) dialog.findViewById(R.id.tv_battery_level_set)).getText().toString());
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(1, prefs().getInt("battery_level", 0));

        // Choosing donot_notify must save 0 over the stored 1; the default of 3 makes a missing
        // write fail.
        dialog = open_notify_dialog(settings);
        ((RadioGroup) dialog.findViewById(R.id.rg_notify)).check(R.id.donot_notify);
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(0, prefs().getInt("battery_level", 3));
    }

    @Test
    public void share_rate_and_privacy_policy_rows() {
        Settings_Activity settings = open_settings();
        // The share row wraps its send intent in a chooser. Only the end of the text is checked,
        // so any message before the store link may vary.
        tap(settings, R.id.iv_share_settings);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.belleria.alrmchck"));

        tap(settings, R.id.iv_rate);
        // The rate row shows a dialog first, and only its tv_done click starts the market intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertEquals("market://details?id=com.belleria.alrmchck", shadowOf(settings).getNextStartedActivity().getDataString());

        tap(settings, R.id.iv_privacy_policy);
        // Robolectric does not start activities from intents, so the policy screen is built
        // separately to test its back press.
        assertEquals(Privacy_Policy.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        Privacy_Policy policy = Robolectric.buildActivity(Privacy_Policy.class).setup().get();
        policy.onBackPressed();
        assertEquals(Settings_Activity.class.getName(), started(policy));
        assertTrue(policy.isFinishing());
    }

    @Test
    public void back_returns_home_and_stops_the_service_for_it() {
        Settings_Activity settings = open_settings();
        tap(settings, R.id.ll_back_icon);
        // The stopped-service queue belongs to the application, not the activity, so it is read
        // from Device.app().
        assertEquals(Battery_Service_Class.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Home_Activity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void with_ads_on_the_screens_run_against_the_ad_stand_in() {
        // showAds is static, so it is switched on before either screen is built for both to show
        // the "Ad" label.
        InstalledSourceCheck.showAds = true;
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        assertEquals("Ad", ((TextView) home.findViewById(R.id.tv_navads)).getText().toString());
        Settings_Activity settings = open_settings();
        assertEquals("Ad", text(settings, R.id.tv_navads));

        tap(settings, R.id.ll_back_icon);
        // With ads on, back first shows a dialog, and Home_Activity starts only after the main
        // looper advances 500 ms.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Home_Activity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
    }
}
