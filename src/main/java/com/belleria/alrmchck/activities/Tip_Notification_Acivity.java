/*
 * Shows a notification tip screen whose checkbox mirrors the "is_tutorial_checked" flag in the
 * "battery_status" preferences. The saved flag seeds the checkbox in onCreate, and every toggle
 * writes it straight back. The done button and the back key both open Home_Activity, and they
 * share mLastClickTime as a one-second tap guard, so a done tap followed quickly by back counts as
 * a repeat.
 */
package com.belleria.alrmchck.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belleria.alrmchck.R;

public class Tip_Notification_Acivity extends AppCompatActivity {
    FrameLayout btn_done;
    CheckBox cb_selected;
    SharedPreferences pref;
    SharedPreferences.Editor editor_pref;
    boolean is_tutorial_checked;
    /**
     * Uptime in ms of the last tap; starting at 0 lets the first tap through once the device has
     * been up for over a second.
     */
    long mLastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_notification);

        btn_done = findViewById(R.id.btn_done);
        cb_selected = findViewById(R.id.cb_selected);
        pref = getSharedPreferences("battery_status", Context.MODE_PRIVATE);
        editor_pref = pref.edit();

        is_tutorial_checked = pref.getBoolean("is_tutorial_checked",false);

        if (is_tutorial_checked){
            cb_selected.setChecked(true);
        }
        else {
            cb_selected.setChecked(false);
        }

        cb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_selected.setChecked(isChecked);
                editor_pref.putBoolean("is_tutorial_checked",isChecked);
                // commit writes synchronously, so the flag is stored before the handler returns.
                editor_pref.commit();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentClickTime=SystemClock.uptimeMillis();
                long elapsedTime=currentClickTime-mLastClickTime;
                // The time is saved even for rejected taps, so a burst of taps keeps being ignored
                // until a full second passes; for example taps at 5000, 5600 and 6400 ms leave the
                // last two rejected (600 and 800 ms gaps).
                mLastClickTime=currentClickTime;
                if(elapsedTime<=1000)
                    return;
                Intent intent = new Intent(Tip_Notification_Acivity.this, Home_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same guard and target as the done button and does not call super, so back never
        // just closes this screen.
        long currentClickTime=SystemClock.uptimeMillis();
        long elapsedTime=currentClickTime-mLastClickTime;
        mLastClickTime=currentClickTime;
        if(elapsedTime<=1000)
            return;
        Intent intent = new Intent(Tip_Notification_Acivity.this,Home_Activity.class);
        startActivity(intent);
        finish();
    }

}
