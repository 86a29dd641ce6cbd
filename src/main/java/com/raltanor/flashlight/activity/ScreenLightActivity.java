/*
 * Fills the screen with the screen_light colour and sets the window brightness from the value in
 * Preferences. A seek bar changes that brightness and saves it. The bar runs from 0 to 100 and the
 * window takes 0.01 to 1, so a saved 0.37 shows as 37 and a drag to 0 becomes 0.01. The flash
 * button toggles the flashing flag and, when turning it on, posts ScreenBlinkTask, built with this
 * activity, on ScreenUtils.mainHandler. Turning it off, and onPause, only clear the flag.
 */
package com.raltanor.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.device.Preferences;
import app.device.ScreenUtils;
import app.flash.ScreenBlinkTask;

import com.flashlight.superled.freeflashlight.R;

/**
 * The screen itself as a light, at the saved brightness; it can flash through ScreenBlinkTask.
 */
public class ScreenLightActivity extends AppCompatActivity {

    public View screenView;
    public int screenColor;
    public boolean flashing;
    public final ScreenBlinkTask blinkTask = new ScreenBlinkTask(this);

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ScreenLightActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_light_activity);

        screenColor = ContextCompat.getColor(this, R.color.screen_light);
        screenView = findViewById(R.id.screen_view);
        screenView.setBackgroundColor(screenColor);

        float brightness = Preferences.INSTANCE.getBrightness();
        setWindowBrightness(brightness);
        SeekBar brightnessBar = findViewById(R.id.brightness_seekbar);
        // Truncates, so 0.375 shows as 37.
        brightnessBar.setProgress((int) (brightness * 100));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 1 at the least, so the screen never goes fully dark.
                float value = Math.max(progress, 1) / 100f;
                setWindowBrightness(value);
                Preferences.INSTANCE.setBrightness(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.flash_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashing = !flashing;
                // Once stopped, the task's last run leaves the screen on its colour.
                if (flashing) {
                    // Dropping any queued run first means that, right after this post, only one
                    // run of the task is waiting.
                    ScreenUtils.mainHandler.removeCallbacks(blinkTask);
                    ScreenUtils.mainHandler.post(blinkTask);
                }
            }
        });
    }

    public void setWindowBrightness(float value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Overrides the system brightness for this window only, on a 0 to 1 scale.
        params.screenBrightness = value;
        getWindow().setAttributes(params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag changes here; the handler is not touched.
        flashing = false;
    }
}
