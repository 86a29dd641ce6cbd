/*
 * Drives the main screen's bottom menu sheet under Robolectric: each test opens the sheet, scrolls
 * a row of a given type into view, clicks it and checks the saved preference, dialog,
 * notification, intent or torch state it leads to. The helpers share the activity and menu fields
 * set in setUp, and idle() advances the main looper by a second so posted work finishes before the
 * next check.
 */
package com.raltanor.flashlight;

import static com.raltanor.flashlight.Fixtures.flashOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.common.tracking.EventTracker;
import app.device.Preferences;

import com.flashlight.superled.freeflashlight.R;
import com.github.dalrarix.RateAppActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.raltanor.flashlight.activity.MainActivity;
import com.raltanor.flashlight.activity.MarqueeActivity;
import com.raltanor.flashlight.activity.PrivacyPolicyActivity;
import com.raltanor.flashlight.activity.ScreenLightActivity;
import com.raltanor.flashlight.activity.WarnSingActivity;
import com.raltanor.flashlight.view.BottomMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuSheetTest {
    public MainActivity activity;
    public BottomMenuLayout menu;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = activity.findViewById(R.id.bottom_sheet);
    }

    /**
     * Advances the main looper's clock by one second, running every task that falls due in that
     * time.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public void open() {
        // The state change and the row layout finish only once the looper runs, hence the idle.
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        idle();
    }

    /**
     * The row of a menu item type, scrolled into view.
     */
    public View row(int type) {
        // A linear search of TYPES for the adapter position; a type that is absent runs past the
        // array's end and throws.
        int position = 0;
        while (BottomMenuLayout.MenuAdapter.TYPES[position] != type) {
            position++;
        }
        // The RecyclerView creates holders only for visible positions, so the row is scrolled to
        // and laid out before its holder is looked up.
        menu.recyclerView.scrollToPosition(position);
        idle();
        return menu.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public SwitchCompat switchOf(int type) {
        return row(type).findViewById(R.id.menu_switch);
    }

    /**
     * Pops the next intent the activity started; null when none is queued, so each call sees one
     * screen.
     */
    public String startedScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void sheetOpensWithTheRowsAndTheToolbarOrBackCollapsesIt() {
        open();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheet.getState());
        assertEquals(BottomMenuLayout.MenuAdapter.TYPES.length, menu.recyclerView.getAdapter().getItemCount());
        assertEquals(activity.getResources().getStringArray(R.array.menu_titles)[0],
                ((TextView) row(1).findViewById(R.id.menu_title)).getText().toString());

        // The toolbar's navigation button collapses the sheet, and once the sheet is collapsed its
        // icon is removed.
        navigationButton(menu.toolbar).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.bottomSheet.getState());
        assertNull(menu.toolbar.getNavigationIcon());

        open();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.bottomSheet.getState());
    }

    public static View navigationButton(Toolbar toolbar) {
        // The navigation button is found as the first ImageButton child of the toolbar; a toolbar
        // without one fails the test.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    public boolean saved(int type) {
        // Maps a switch row type to the preference it writes: 1 is auto-on, 4 is stay-on, and
        // every other type is shake, which in these tests is only type 5.
        switch (type) {
            case 1:
                return Preferences.INSTANCE.isAutoOn();
            case 4:
                return Preferences.INSTANCE.isStayOn();
            default:
                return Preferences.INSTANCE.isShake();
        }
    }

    @Test
    public void switchRowsFlipAndSaveTheirSetting() {
        open();
        // Each switch starts off, turns on and saves true at the first click, then turns off and
        // saves false at the second.
        for (int type : new int[]{1, 4, 5}) {
            assertFalse(switchOf(type).isChecked());
            row(type).performClick();
            assertTrue(switchOf(type).isChecked());
            assertTrue(saved(type));
            row(type).performClick();
            assertFalse(switchOf(type).isChecked());
            assertFalse(saved(type));
        }
    }

    @Test
    public void notificationRowPostsTheTorchStateAndCancelsIt() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The torch is turned on before the row is used, so the posted notification carries the
        // torch-on text.
        activity.toggleTorch();
        idle();
        open();

        row(3).performClick();
        assertTrue(Preferences.INSTANCE.isNotification());
        Notification notification = shadowOf(manager).getNotification(EventTracker.NOTIFICATION_ID);
        assertEquals(activity.getString(R.string.notification_torch_on), notification.extras.getString(Notification.EXTRA_TEXT));

        row(3).performClick();
        assertFalse(Preferences.INSTANCE.isNotification());
        assertNull(shadowOf(manager).getNotification(EventTracker.NOTIFICATION_ID));
    }

    @Test
    public void itemCallbackRefreshesASwitchRow() {
        open();
        assertFalse(switchOf(5).isChecked());
        // The preference changes without the row knowing; the callback with a type 5 item must
        // rebind that row so it shows the new value.
        Preferences.INSTANCE.setShake(true);
        BottomMenuLayout.itemCallback.onItemChanged(new BottomMenuLayout.MenuItem(5));
        idle();
        assertTrue(switchOf(5).isChecked());
    }

    /**
     * Clicks row type 6 and returns the most recently shown dialog, the battery warning.
     */
    public Dialog openPowerDialog() {
        open();
        row(6).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void batteryWarningOkSavesTheLevelAndRefreshesTheRow() {
        Dialog dialog = openPowerDialog();
        SwitchCompat powerSwitch = dialog.findViewById(R.id.power_switch);
        SeekBar seekBar = dialog.findViewById(R.id.seek_bar);
        // With the switch off the seek bar is disabled, so no level can be chosen.
        assertFalse(powerSwitch.isChecked());
        assertFalse(seekBar.isEnabled());

        // Clicking the switch saves it at once and enables the seek bar, before OK is pressed.
        powerSwitch.performClick();
        assertTrue(Preferences.INSTANCE.isPowerSwitch());
        assertTrue(seekBar.isEnabled());
        // The label follows the progress as a percentage: 45 reads "45%".
        seekBar.setProgress(45);
        assertEquals("45%", ((TextView) dialog.findViewById(R.id.progress)).getText().toString());
        dialog.findViewById(R.id.ok_tv).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(45, Preferences.INSTANCE.getPower());
        // After OK the row's value shows the saved level in the same form.
        assertEquals("45%", ((TextView) row(6).findViewById(R.id.menu_value)).getText().toString());
    }

    @Test
    public void batteryWarningShowsTheSavedLevelAndOkKeepsIt() {
        Preferences.INSTANCE.setPower(60);
        Dialog dialog = openPowerDialog();
        assertEquals(60, ((SeekBar) dialog.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("60%", ((TextView) dialog.findViewById(R.id.progress)).getText().toString());
        dialog.findViewById(R.id.ok_tv).performClick();
        assertEquals(60, Preferences.INSTANCE.getPower());
    }

    @Test
    public void batteryWarningCancelSavesNoLevel() {
        Preferences.INSTANCE.setPowerSwitch(true);
        Dialog dialog = openPowerDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seek_bar);
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.power_switch)).isChecked());
        assertTrue(seekBar.isEnabled());

        seekBar.setProgress(45);
        // Cancel drops the moved progress of 45; the level stays at 30, the value the preferences
        // hold after Fixtures.reset.
        dialog.findViewById(R.id.cancle_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(30, Preferences.INSTANCE.getPower());
    }

    @Test
    public void automaticOffSavesTheTimeAndTurnsTheTorchOffAfterIt() throws Exception {
        activity.toggleTorch();
        open();
        row(7).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the list stands for five minutes, as the saved time shows.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(5, Preferences.INSTANCE.getTime());
        assertTrue(flashOn());

        // The main looper's clock is moved on: at four minutes the torch is still on, and the
        // extra minute reaches the five-minute mark that turns it off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(flashOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(flashOn());
    }

    @Test
    public void shareRowOffersTheStoreAddressOfThisApp() {
        open();
        row(9).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the store details path for this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.flashlight.superled.freeflashlight"));
    }

    @Test
    public void rowsOpenTheirScreens() {
        open();
        row(2).performClick();
        assertEquals(ScreenLightActivity.class.getName(), startedScreen());
        row(11).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), startedScreen());
        row(12).performClick();
        assertEquals(WarnSingActivity.class.getName(), startedScreen());
        row(13).performClick();
        assertEquals(MarqueeActivity.class.getName(), startedScreen());

        // The rate row starts its screen through the application context, so its intent is read
        // from the application's queue, not the activity's.
        row(10).performClick();
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateAppActivity.class.getName(), rate.getComponent().getClassName());
    }
}
