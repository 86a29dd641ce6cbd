/*
 * Handles taps on one bottom-menu entry by dispatching on its numeric type. Some types open
 * activities or dialogs; others flip a switch and save the new state in Preferences. The three
 * fields are fixed per row, and owner supplies the layout whose context launches screens. Types
 * not listed in the switch do nothing.
 */
package app.menu;

import app.device.Preferences;
import app.device.ScreenUtils;

import app.common.tracking.EventTracker;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.flashlight.superled.freeflashlight.R;
import com.github.dalrarix.RateAppActivity;
import com.raltanor.flashlight.App;
import com.raltanor.flashlight.activity.MarqueeActivity;
import com.raltanor.flashlight.activity.PrivacyPolicyActivity;
import com.raltanor.flashlight.activity.ScreenLightActivity;
import com.raltanor.flashlight.activity.WarnSingActivity;
import com.raltanor.flashlight.view.AutomaticOffDialog;
import com.raltanor.flashlight.view.BottomMenuLayout;

public class MenuClickListener implements View.OnClickListener {
    private static final String RATE_COUNT_KEY = "recommend_count";

    public final BottomMenuLayout.MenuAdapter owner;
    public final BottomMenuLayout.MenuItem item;
    /**
     * Read and toggled by the switch-style types 1, 3, 4 and 5, so it must be non-null for those
     * rows.
     */
    public final SwitchCompat switchView;

    public MenuClickListener(BottomMenuLayout.MenuAdapter owner, BottomMenuLayout.MenuItem item, SwitchCompat switchView) {
        this.owner = owner;
        this.item = item;
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        switch (item.type) {

            case 2:
                // Like the other launch cases, this casts the layout's context to Activity, so the
                // menu must live in an activity.
                ScreenLightActivity.launch((Activity) owner.layout.getContext());
                break;

            case 7:
                AutomaticOffDialog.showDialog((Activity) owner.layout.getContext());
                break;

            case 1:
                // This toggle pattern is shared with types 3, 4 and 5: the switch is set to the
                // opposite of its current state, and that same value is saved.
                if (!switchView.isChecked()) {
                    switchView.setChecked(true);
                    Preferences.INSTANCE.setAutoOn(true);
                } else {
                    switchView.setChecked(false);
                    Preferences.INSTANCE.setAutoOn(false);
                }
                break;

            case 3:
                if (!switchView.isChecked()) {
                    switchView.setChecked(true);
                    Preferences.INSTANCE.setNotification(true);
                    // Turning notifications on refreshes the notification with the current torch
                    // state from the tracker's controller.
                    EventTracker.updateNotification(App.appContext, EventTracker.getController().isTorchOn());
                } else {
                    switchView.setChecked(false);
                    Preferences.INSTANCE.setNotification(false);
                    // Any failure while cancelling is swallowed; the switch and the saved flag are
                    // already off by then.
                    try {
                        NotificationManager manager = (NotificationManager) App.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels by the id the notification was posted with.
                        manager.cancel(EventTracker.NOTIFICATION_ID);
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                }
                break;


            case 5:
                if (!switchView.isChecked()) {
                    switchView.setChecked(true);
                    Preferences.INSTANCE.setShake(true);
                } else {
                    switchView.setChecked(false);
                    Preferences.INSTANCE.setShake(false);
                }
                break;
            case 6:
                // Type 6 opens the power dialog; a confirmed level comes back through
                // BottomMenuLayout.itemCallback.
                Context context = owner.layout.getContext();
                PowerDialog powerDialog = new PowerDialog(context);
                powerDialog.show();
                // The dialog is sized after show(). The width is three quarters of the real screen
                // width with integer division first, so 1080 px gives 1080 / 4 * 3 = 810.
                powerDialog.getWindow().setLayout(ScreenUtils.getRealWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;

            case 4:
                if (!switchView.isChecked()) {
                    switchView.setChecked(true);
                    Preferences.INSTANCE.setStayOn(true);
                } else {
                    switchView.setChecked(false);
                    Preferences.INSTANCE.setStayOn(false);
                }
                break;




            case 13:
                MarqueeActivity.start((Activity) owner.layout.getContext());
                break;

            case 9:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The message is share_text_start, a space, then share_text_end with the package
                // name filled into its format slot; share_text is the chooser title.
                intent.putExtra(Intent.EXTRA_TEXT, App.appContext.getString(R.string.share_text_start) + " "+
                        String.format(App.appContext.getString(R.string.share_text_end), App.appContext.getPackageName()));
                owner.layout.getContext().startActivity(Intent.createChooser(intent, App.appContext.getString(R.string.share_text)));
                break;


            case 10:
                // Uses the application context, not the activity, to launch the rate screen.
                startRateProcess(App.appContext);
                break;

            case 11:
                PrivacyPolicyActivity.start((Activity) owner.layout.getContext());
                break;

            case 12:
                WarnSingActivity.launch((Activity) owner.layout.getContext());
                break;


        }
    }


    private static void startRateProcess(Context context) {
        boolean result = true;
        // With alwaysShow forced to true, the counter block is skipped and result stays true, so
        // every call reaches the launch.
        RateAppActivity.alwaysShow = true;
        try {
            // the recommend counter only limits the dialog when it is not forced
            if (!RateAppActivity.alwaysShow) {
                int countState = PreferenceManager.getDefaultSharedPreferences(context).getInt(RATE_COUNT_KEY, 0);
                RateAppActivity.recommendTotalCount = PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("recommend_total_count", 1);
                boolean overState = countState < RateAppActivity.recommendTotalCount;
                if (overState) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt(RATE_COUNT_KEY, countState + 1);
                    editor.apply();
                    result = true;
                } else {
                    result = false;
                }
            }
            if (!result) {
                return;
            }
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
            // any exception from the launch is caught and only printed.
            context.startActivity(new Intent(context, RateAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
