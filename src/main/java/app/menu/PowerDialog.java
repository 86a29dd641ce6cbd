/*
 * Lets the user set the torch power level and turn power control on or off. The seek bar's value
 * is kept in selectedProgress and saved only when OK is tapped, after which a type 6 menu item is
 * passed to BottomMenuLayout.itemCallback. Cancel closes without saving. The switch state is saved
 * on each click and enables or disables the seek bar.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.device.Preferences;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.view.BottomMenuLayout;

public class PowerDialog extends BaseDialog {
    /**
     * Latest seek bar value, written by the change listener and read by the OK handler.
     */
    public int selectedProgress;

    public PowerDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.power_control_dialog, null);
        view.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.INSTANCE.setPower(selectedProgress);
                dismiss();
                // BottomMenuLayout.itemCallback must be set before OK is tapped; it receives a new
                // item of type 6, the power entry's type in the menu listener.
                BottomMenuLayout.itemCallback.onItemChanged(new BottomMenuLayout.MenuItem(6));
            }
        });
        view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView progressText = view.findViewById(R.id.progress);
        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        // Taken before the listener is set; the stored level set below replaces it.
        selectedProgress = seekBar.getProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shown as a percentage, so a progress of 30 reads "30%".
                progressText.setText(progress + "%");

                selectedProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the stored level; the listener sets the text and selectedProgress from it.
        seekBar.setProgress(Preferences.INSTANCE.getPower());
        SwitchCompat switchCompat = view.findViewById(R.id.power_switch);
        boolean powerSwitch = Preferences.INSTANCE.isPowerSwitch();
        switchCompat.setChecked(powerSwitch);
        seekBar.setEnabled(powerSwitch);
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean powerSwitch;
                // By the time onClick runs the switch has already toggled, so the checked state
                // read here is the new one and setChecked only repeats it.
                if (!switchCompat.isChecked()) {
                    powerSwitch = false;
                    switchCompat.setChecked(false);
                } else {
                    powerSwitch = true;
                    switchCompat.setChecked(true);
                }
                Preferences.INSTANCE.setPowerSwitch(powerSwitch);
                seekBar.setEnabled(powerSwitch);
            }
        });
        setContentView(view);
    }
}
