/*
 * Blinks a ScreenLightActivity's screen view between its chosen color and black every 500 ms,
 * reposting itself on the main handler while the activity's flashing flag is set.
 */
package app.flash;

import android.graphics.Color;

import app.device.ScreenUtils;

import com.raltanor.flashlight.activity.ScreenLightActivity;

public class ScreenBlinkTask implements Runnable {

	public final ScreenLightActivity activity;

	public ScreenBlinkTask(ScreenLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// The view's Boolean tag holds the phase; a null tag counts as lit, so the first run turns
		// black.
		if (activity.screenView.getTag() != null && (Boolean) activity.screenView.getTag() == false) {
			activity.screenView.setTag(true);
			activity.screenView.setBackgroundColor(activity.screenColor);
		} else {
			activity.screenView.setTag(false);
			activity.screenView.setBackgroundColor(Color.BLACK);
		}
		if (activity.flashing) {
			ScreenUtils.mainHandler.postDelayed(this, 500);
		} else {
			// Once flashing stops, the view is left on its color.
			activity.screenView.setBackgroundColor(activity.screenColor);
		}
	}
}
