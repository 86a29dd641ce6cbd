package com.raltanor.flashlight.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.common.tracking.EventTracker;
import app.device.Preferences;
import app.device.ScreenUtils;
import app.torch.TorchController;

import com.flashlight.superled.freeflashlight.R;

/**
 * Lets the user pick after how many minutes a lit torch goes off by itself.
 */
public class AutomaticOffDialog {

    /**
     * Turns the torch off only if it is lit; toggle is skipped otherwise, so an unlit torch never
     * gets switched on.
     */
    public static final Runnable turnOffTask = new Runnable() {
        @Override
        public void run() {
            TorchController controller = EventTracker.getController();
            if (controller.isTorchOn()) {
                controller.toggle();
            }
        }
    };

    /**
     * Offers the automatic_off choices as a single-choice dialog and schedules turnOffTask after
     * the chosen number of minutes.
     */
    public static void showDialog(Activity activity) {
        // Item labels and minutes are matched by index, so automatic_off_items must list the same
        // choices in the same order.
        final int[] minutes = activity.getResources().getIntArray(R.array.automatic_off_minutes);
        // With no match -1 leaves nothing checked; if minutes repeat, the last match wins.
        int checked = -1;
        for (int i = 0; i < minutes.length; i++) {
            if (minutes[i] == Preferences.INSTANCE.getTime()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.automatic_off)
                .setSingleChoiceItems(R.array.automatic_off_items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.INSTANCE.setTime(minutes[which]);
                        ScreenUtils.mainHandler.removeCallbacks(turnOffTask);
                        // Any earlier timer is dropped first, so only the latest choice counts;
                        // for example, 5 minutes posts the task after 300000 ms.
                        ScreenUtils.mainHandler.postDelayed(turnOffTask, minutes[which] * 60 * 1000L);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
