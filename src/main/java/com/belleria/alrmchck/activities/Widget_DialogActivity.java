/*
 * Shows a dialog-style battery screen that listens for battery-change broadcasts and redraws a
 * battery image, the percentage, a charging status and, on AC or USB power, an estimated time to
 * full. The receiver is registered in onCreate and unregistered in onStop; battery-change
 * broadcasts are sticky, so the current state arrives soon after registering. Each update also
 * writes charging flags and rate figures into the "battery_status" preferences. Tapping the close
 * button or the layouts around the battery area finishes the screen, and the settings button first
 * stops Battery_Service_Class and then opens Settings_Activity.
 */
package com.belleria.alrmchck.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belleria.alrmchck.R;
import com.belleria.alrmchck.Utilsx.RipplePulseLayout;
import com.belleria.alrmchck.service.Battery_Service_Class;

import java.util.Calendar;

public class Widget_DialogActivity extends AppCompatActivity {
    private ImageView ivBattery;
    public TextView txtPercentage;
    public TextView tvChargingStatus;
    private TextView tvEstimatedTime;
    LinearLayout ll_battery_status_widget_dialog, ll_above_widegt_dialog, ll_below_widegt_dialog;
    FrameLayout ll_close_dialog;
    FrameLayout fl_Settings_dialog_widget;
    RipplePulseLayout ripple_layout_widget_dialog;
    /**
     * Last level and plug type read by the receiver; the level is used as a 0 to 100 percentage.
     */
    public int battery_level;
    public int battery_plugged;
    public SharedPreferences pref;
    SharedPreferences.Editor editor_pref;

    /**
     * Handles every ACTION_BATTERY_CHANGED delivery. The status text and percentage are set for
     * any plug state, but the image placement and preference writes depend on the plug type: AC or
     * USB takes the charging path and 0 takes the unplugged path. Any other plug value, for
     * example wireless, changes neither the image nor the estimate.
     */
    public BroadcastReceiver BatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Everything sits inside one try, so any exception quietly ends this update and leaves
            // the views and stored values as far as they got.
            try {
                // A missing extra reads as 0, which here means level 0 and unplugged.
                battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                battery_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int battery_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // Only the CHARGING status picks a plug-specific message; the full, not-charging
                // and unknown statuses fall through to the same discharging text as DISCHARGING
                // itself.
                if (battery_status == BatteryManager.BATTERY_STATUS_CHARGING) {

                    if(battery_plugged == BatteryManager.BATTERY_PLUGGED_AC){
                        tvChargingStatus.setText(getString(R.string.charging_with_ac));
                    }
                    else if(battery_plugged == BatteryManager.BATTERY_PLUGGED_USB){
                        tvChargingStatus.setText(getString(R.string.charging_with_usb));
                    }
                    else {
                        tvChargingStatus.setText(getString(R.string.charging));
                    }
                }

                else if(battery_status == BatteryManager.BATTERY_STATUS_DISCHARGING){
                    tvChargingStatus.setText(getString(R.string.discharging));
                }

                else{
                    tvChargingStatus.setText(getString(R.string.discharging));
                }

                // The percentage is written before the plug check, so it updates for every plug
                // state.
                txtPercentage.setText(String.valueOf(battery_level) + "%");
                if (battery_plugged == BatteryManager.BATTERY_PLUGGED_AC || battery_plugged == BatteryManager.BATTERY_PLUGGED_USB) {

                    // commit writes synchronously, so other readers of "battery_status" see
                    // CHARGING as true before the image changes.
                    editor_pref.putBoolean("CHARGING", true);
                    editor_pref.commit();

                    // The same params object is edited and then set again, which makes the layout
                    // re-measure with the new margin. The bands are 10 percent wide: below 40 the
                    // view sits at the bottom, from 40 to 69 in the centre, and from 70 up at the
                    // top, each band with its own pixel margin. For example, level 45 gives CENTER
                    // with an 80 px top margin and the four-bar image. Levels outside 0 to 100
                    // match no band and keep the previous image.
                    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) ll_battery_status_widget_dialog.getLayoutParams();
                    // Levels 0 and 1 to 9 share the empty image and zero margins.
                    if (battery_level == 0) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_empty_charging);
                    } else if (battery_level < 10 && battery_level > 0) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_empty_charging);
                    } else if (battery_level >= 10 && battery_level < 20) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 25);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_one_charging);
                    } else if (battery_level >= 20 && battery_level < 30) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 50);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_two_charging);
                    } else if (battery_level >= 30 && battery_level < 40) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 80);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_three_charging);
                    } else if (battery_level >= 40 && battery_level < 50) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.CENTER);
                        parms.setMargins(0, 80, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_four_charging);
                    } else if (battery_level >= 50 && battery_level < 60) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.CENTER);
                        parms.setMargins(0, 15, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_five_charging);
                    } else if (battery_level >= 60 && battery_level < 70) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.CENTER);
                        parms.setMargins(0, 0, 0, 50);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_six_charging);
                    } else if (battery_level >= 70 && battery_level < 80) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 100, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_seven_charging);
                    } else if (battery_level >= 80 && battery_level < 90) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 75, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_eight_charging);
                    } else if (battery_level >= 90 && battery_level < 100) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 40, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_nine_charging);
                    } else if (battery_level == 100) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 10, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_full_charging);
                    }


                    editor_pref.putString("pPrevLevel", null);
                    editor_pref.putString("pPrevTime", null);
                    editor_pref.commit();
                    String mPrevLevel = pref.getString("pPrevLevel", null);
                    Calendar mPrevTime = Calendar.getInstance(); //Current Time
                    // The rate defaults to 2 minutes per percent when no "Time" has been saved.
                    int time = pref.getInt("Time", 2);
                    if (mPrevLevel == null) //no previous level stored, save the current one
                    {
                        editor_pref.putString("pPrevLevel", Integer.toString(battery_level));
                        editor_pref.putLong("pPrevTime", mPrevTime.getTimeInMillis()); //Saves the current time.
                        editor_pref.commit();
                    } else {
                        if (!pref.getString("pPrevLevel", null).equals(Integer.toString(battery_level)))  //battery level changed since the last reading
                        {
                            mPrevTime.setTimeInMillis(pref.getLong("pPrevTime", mPrevTime.getTimeInMillis()));
                            Calendar current = Calendar.getInstance(); //Current Time
                            time = (int) ((current.getTimeInMillis() - mPrevTime.getTimeInMillis()) / 1000 / 60); //getting time difference in minutes
                            editor_pref.putInt("Time", time); //for 1% charging
                            editor_pref.putLong("pPrevTime", current.getTimeInMillis()); //for updating time.
                            editor_pref.putString("pPrevLevel", Integer.toString(battery_level)); //for updating battery level.
                            editor_pref.commit();
                        }
                        if (Integer.valueOf(mPrevLevel) != battery_level) {
                            editor_pref.putBoolean("Notified", false);
                            editor_pref.commit();
                        }
                    }

                    Log.e("in_activity", "time " + time);
                    // A rate under one minute would give a zero estimate; the clamp keeps every
                    // level below 100 showing a positive time.
                    if (time < 1) {
                        time = 1;
                    }

                    // The minutes to full are the remaining percent times the minutes per percent,
                    // split into hours and leftover minutes. For example, level 75 with a rate of
                    // 3 gives 25 × 3 = 75, so hours is 1 and minutes is 15, shown as "Approx 1 hr
                    // 15 mins to reach 100%". At level 100 both are 0.
                    int timeTo100 = (100 - battery_level) * time;
                    int hours = timeTo100 / 60;
                    int minutes = timeTo100 - (hours * 60);
                    set_values(context, battery_level, hours, minutes, time);
                } else if (battery_plugged == 0) {
                    // On the unplugged path the flags are committed one at a time, and then the
                    // estimate is hidden with INVISIBLE so its space in the layout stays reserved.
                    editor_pref.putBoolean("enabled_notify",true);
                    editor_pref.commit();
                    editor_pref.putBoolean("CHARGING", false);
                    editor_pref.commit();
                    tvEstimatedTime.setVisibility(View.INVISIBLE);


                    // Uses the same bands, margins and gravity as the charging path, but with the
                    // unplugged images.
                    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) ll_battery_status_widget_dialog.getLayoutParams();
                    if (battery_level == 0) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_empty_uncharge);
                    } else if (battery_level < 10 && battery_level > 0) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_empty_uncharge);
                    } else if (battery_level >= 10 && battery_level < 20) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 25);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_one_uncharge);
                    } else if (battery_level >= 20 && battery_level < 30) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 50);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_two_uncharge);
                    } else if (battery_level >= 30 && battery_level < 40) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.BOTTOM);
                        parms.setMargins(0, 0, 0, 80);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_three_uncharge);
                    } else if (battery_level >= 40 && battery_level < 50) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.CENTER);
                        parms.setMargins(0, 80, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_four_uncharge);
                    } else if (battery_level >= 50 && battery_level < 60) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.CENTER);
                        parms.setMargins(0, 15, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_five_uncharge);
                    } else if (battery_level >= 60 && battery_level < 70) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.CENTER);
                        parms.setMargins(0, 0, 0, 50);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_six_uncharge);
                    } else if (battery_level >= 70 && battery_level < 80) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 100, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_seven_uncharge);
                    } else if (battery_level >= 80 && battery_level < 90) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 75, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_eight_uncharge);
                    } else if (battery_level >= 90 && battery_level < 100) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 40, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_nine_uncharge);
                    } else if (battery_level == 100) {
                        ll_battery_status_widget_dialog.setGravity(Gravity.TOP);
                        parms.setMargins(0, 10, 0, 0);
                        ll_battery_status_widget_dialog.setLayoutParams(parms);
                        ivBattery.setImageResource(R.drawable.battery_full_uncharge);
                    }



                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O (API 26); on newer versions this call is
        // skipped.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_widgetdialog);
        ivBattery = findViewById(R.id.ivBattery);
        txtPercentage = findViewById(R.id.txtPercentage);
        tvChargingStatus = findViewById(R.id.tvChargingStatus);
        tvEstimatedTime = findViewById(R.id.tvEstimatedTime);
        ll_close_dialog = findViewById(R.id.ll_close_dialog);
        ll_above_widegt_dialog = findViewById(R.id.ll_above_widegt_dialog);
        ll_below_widegt_dialog = findViewById(R.id.ll_below_widegt_dialog);
        ll_battery_status_widget_dialog = findViewById(R.id.ll_battery_status_widget_dialog);
        fl_Settings_dialog_widget = findViewById(R.id.fl_Settings_dialog_widget);
        ripple_layout_widget_dialog = findViewById(R.id.ripple_layout_widget_dialog);

        // pref and editor_pref are assigned before the receiver is registered because onReceive
        // uses both.
        pref = getSharedPreferences("battery_status", Context.MODE_PRIVATE);
        editor_pref = pref.edit();
        ripple_layout_widget_dialog.startRippleAnimation();
        try {
            // An IllegalStateException from registering is swallowed, and the screen then shows
            // only its static layout.
            registerReceiver(BatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (IllegalStateException e) {
        }

        ll_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Taps on the layouts above and below the battery area also finish the screen, just like
        // the close button.
        ll_above_widegt_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_below_widegt_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fl_Settings_dialog_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is stopped before settings opens; finishing this screen means back
                // from settings does not return here.
                stop_notification();
                Intent intent = new Intent(Widget_DialogActivity.this, Settings_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void stop_notification(){
        // Calling stopService on a service that is not running has no effect.
        stopService(new Intent(Widget_DialogActivity.this, Battery_Service_Class.class));
    }

    /**
     * Builds the "Approx" estimate from hours and minutes, using the singular word for 1 and
     * skipping a part that is 0. For example, hours 0 and minutes 1 give "Approx 1 min to reach
     * 100%".
     */
    public void set_values(Context context, int batteryLevel, int hours, int minutes, int time) {
        try {
            StringBuilder contentText = new StringBuilder("Approx ");
            if(hours!=0) {
                contentText.append(Integer.toString(hours)).append(hours == 1 ? " hr " : " hrs ");
            }
            if(minutes!=0) {
                contentText.append(Integer.toString(minutes)).append(minutes == 1 ? " min " : " mins ");
            }
            if(minutes!=0 || hours!=0) {
                contentText.append("to reach 100%");
            }

            // The estimate is made visible here because the unplugged path hides it.
            tvEstimatedTime.setVisibility(View.VISIBLE);

            if (batteryLevel == 100) {
                // This replaces the built text, which at 100 would be only "Approx " because hours
                // and minutes are both 0.
                tvEstimatedTime.setText("Fully charged, please remove the charger and save energy.");
            }else {
                tvEstimatedTime.setText(contentText.toString());
            }

            Log.e("in_activity", "contenttext " + contentText);

        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after a failed registration; the catch absorbs that so super.onStop still
        // runs.
        try {
            if (BatInfoReceiver != null) {
                unregisterReceiver(BatInfoReceiver);
            }
        } catch (Exception e) {
        }
        super.onStop();
    }
}
