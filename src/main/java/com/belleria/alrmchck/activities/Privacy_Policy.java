/*
 * Shows the privacy-policy layout and keeps a static reference to the latest instance. Back opens
 * the settings screen and then finishes this one.
 */
package com.belleria.alrmchck.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belleria.alrmchck.R;

public class Privacy_Policy extends AppCompatActivity {

    public static Activity current_privacy_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current_privacy_activity = this;
        setContentView(R.layout.activity_privacy_policy);
    }

    @Override
    public void onBackPressed() {
        // Back leads to a new Settings_Activity, not the previous screen on the stack.
        startActivity(new Intent(Privacy_Policy.this, Settings_Activity.class));
        finish();
    }
}
