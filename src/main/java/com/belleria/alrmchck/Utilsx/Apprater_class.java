/*
 * Records each launch in the "app_rater" preferences and then shows a rate-us dialog whose three
 * buttons share one click listener. app_launched stores the first launch time once, plus the
 * latest launch time and a running launch count. In the dialog, "never" and "now" each add one to
 * their own counter, and "now" also opens the store page. Every button then commits, dismisses the
 * dialog and calls the caller's On_Rateus_Dialog_Clicked.
 */
package com.belleria.alrmchck.Utilsx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.belleria.alrmchck.interfaces.On_Rateus_Dialog_Clicked;

public class Apprater_class {

    // Counts the launch in the "app_rater" preferences and asks the user to rate the app
    public static void app_launched(final Activity activity, int layout, final int never_id, int later_id,
                                    final int now_id, final On_Rateus_Dialog_Clicked rateus_dialog_clicked) {
        final SharedPreferences pref = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor_pref = pref.edit();
        long now = System.currentTimeMillis();
        // 0 is the unset default, so only the first call stores a first-launch time and later
        // calls keep it.
        if (pref.getLong("first_launch_date_time", 0) == 0) {
            editor_pref.putLong("first_launch_date_time", now);
        }
        editor_pref.putLong("launch_date_time", now);
        editor_pref.putInt("total_launch_count", pref.getInt("total_launch_count", 0) + 1);
        // commit writes synchronously, so the counts are stored before the dialog appears.
        editor_pref.commit();

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        View.OnClickListener on_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == never_id) {
                    editor_pref.putInt("never_count", pref.getInt("never_count", 0) + 1);
                } else if (v.getId() == now_id) {
                    editor_pref.putInt("rate_count", pref.getInt("rate_count", 0) + 1);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (Exception e) {
                    }
                }
                // later_id matches neither branch, so it changes no counter, but it still commits,
                // dismisses and calls back like the other buttons.
                editor_pref.commit();
                dialog.dismiss();
                rateus_dialog_clicked.on_rate_clicked();
            }
        };
        // Each of the three ids must exist in the given layout; otherwise findViewById returns
        // null and this line throws.
        dialog.findViewById(never_id).setOnClickListener(on_click);
        dialog.findViewById(later_id).setOnClickListener(on_click);
        dialog.findViewById(now_id).setOnClickListener(on_click);
        dialog.show();
    }
}
