/*
 * Shows two warning images and runs WarningBlinkTask, built with this activity, on a main-looper
 * Handler while the activity is in the foreground. onResume clears paused, removes any queued run
 * and posts the task once, so that after the post only one run is waiting. onPause sets paused and
 * removes the queued run.
 */
package com.raltanor.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.flash.WarningBlinkTask;

import com.flashlight.superled.freeflashlight.R;

/**
 * Two warning lamps that swap every second while the screen shows.
 */
public class WarnSingActivity extends AppCompatActivity {

    public ImageView warningOffImage;
    public ImageView warningOnImage;
    public boolean paused;
    /**
     * Bound to the main looper, so the task runs on the UI thread where the image views may be
     * changed.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final WarningBlinkTask blinkTask = new WarningBlinkTask(this);

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, WarnSingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warn_sign_activity);
        warningOffImage = findViewById(R.id.warning_off_iv);
        warningOnImage = findViewById(R.id.warning_on_iv);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        handler.removeCallbacks(blinkTask);
        handler.post(blinkTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        handler.removeCallbacks(blinkTask);
    }
}
