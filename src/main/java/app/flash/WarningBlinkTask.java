/*
 * Swaps the lit and unlit drawables between a WarnSingActivity's two warning images once per
 * second, keeping the phase in warningOffImage's Boolean tag and reposting itself on the
 * activity's handler.
 */
package app.flash;

import android.widget.ImageView;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.WarnSingActivity;

public class WarningBlinkTask implements Runnable {
	public final WarnSingActivity activity;

	public WarningBlinkTask(WarnSingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		{
			// A null tag takes the else branch, so the first run lights warningOffImage and stores
			// false.
			if (activity.warningOffImage.getTag() != null && (Boolean) activity.warningOffImage.getTag() == false) {
				activity.warningOffImage.setImageResource(R.drawable.w_warning_light_off);
				activity.warningOnImage.setImageResource(R.drawable.w_warning_light_on);
				activity.warningOffImage.setTag(true);
			} else {
				activity.warningOffImage.setImageResource(R.drawable.w_warning_light_on);
				activity.warningOnImage.setImageResource(R.drawable.w_warning_light_off);
				activity.warningOffImage.setTag(false);
			}
			// The paused flag is read after the swap, so a run already queued when pausing still
			// swaps once before the loop ends.
			if (!activity.paused) {
				activity.handler.postDelayed(this, 1000);
			}
		}
	}
}
