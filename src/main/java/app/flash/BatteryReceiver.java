/*
 * Shows a long toast warning for each received battery broadcast whose level is at or below the
 * threshold stored in Preferences, but only while the power-warning switch there is on; the
 * MainActivity supplies the warning text.
 */
package app.flash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.device.Preferences;
import app.device.ScreenUtils;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.MainActivity;

public class BatteryReceiver extends BroadcastReceiver {

	public final MainActivity activity;

	public BatteryReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//current battery level
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int warningPower = Preferences.INSTANCE.getPower();
		if (Preferences.INSTANCE.isPowerSwitch()) {
			// A broadcast without the level extra yields -1, which passes this check for any
			// threshold of -1 or more.
			if (level <= warningPower) {
				ScreenUtils.showLongToast(activity.getString(R.string.power_waring) + warningPower);
			}
		}
	}
}
