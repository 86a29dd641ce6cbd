/*
 * Robolectric tests of the main activity's three pager pages (torch, SOS and strobe) and of
 * TorchController, along with the shake, battery, notification and analytics effects around them.
 * Each test sets Preferences or permissions first and then calls start itself. Blink and strobe
 * patterns run as tasks on the static TorchController.executor, so their results are waited for
 * with Fixtures.await, while view changes posted to the main thread are run by idling its looper.
 * Static state on TorchController and EventTracker outlives a test, which is why tearDown asks any
 * pattern to stop and waits for the executor.
 */
package com.raltanor.flashlight;

import static com.raltanor.flashlight.Fixtures.await;
import static com.raltanor.flashlight.Fixtures.flashOn;
import static com.raltanor.flashlight.Fixtures.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import app.common.tracking.EventTracker;
import app.device.Preferences;
import app.device.ShakeDetector;
import app.fragment.FlashlightFragment;
import app.fragment.SosFragment;
import app.fragment.StroboscopeFragment;
import app.torch.TorchController;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TorchPagesTest {
    /**
     * Both are set only by start, so they stay null in a test until it calls start.
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Ends a pattern the test left running.
        TorchController.stopRequested = true;
        // The empty task returns once the executor reaches it; get throws TimeoutException if that
        // takes more than 10 seconds.
        TorchController.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /**
     * Kept out of setUp so each test can change Preferences or permissions before the activity is
     * created and reads them.
     */
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    public ViewPager pager() {
        return activity.findViewById(R.id.view_pager);
    }

    public <T> T page(int index) {
        // The unchecked cast takes the type of the variable it is assigned to, so asking for the
        // wrong page fails with ClassCastException at that assignment.
        return (T) activity.pagerAdapter.getItem(index);
    }

    @Test
    public void flashlightSwitchLightsAndDarkensTheFlash() throws Exception {
        start();
        FlashlightFragment page = page(0);

        // Idling runs what the click posted: the switch and torch images turn on and the window
        // gets FLAG_KEEP_SCREEN_ON; the second click clears all of it.
        page.switchIv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flashOn());
        assertEquals(R.drawable.toggle_on, imageOf(page.switchIv));
        assertEquals(R.drawable.torch_with_light, imageOf(page.lightIv));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        page.switchIv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flashOn());
        assertEquals(R.drawable.toggle_off, imageOf(page.switchIv));
        assertEquals(R.drawable.torch_without_light, imageOf(page.lightIv));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void autoOnLightsTheTorchWhenThePageOpens() throws Exception {
        Preferences.INSTANCE.setAutoOn(true);
        start();
        assertTrue(flashOn());
        assertEquals(R.drawable.toggle_on, imageOf(((FlashlightFragment) page(0)).switchIv));

        // Two pages away the page's view is dropped; made again, it keeps the torch on.
        pager().setCurrentItem(2, false);
        // Page 0 is rebuilt on return, and idling lets the new view pick up the torch state, so
        // the switch must show on again.
        pager().setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flashOn());
        assertEquals(R.drawable.toggle_on, imageOf(((FlashlightFragment) page(0)).switchIv));
    }

    @Test
    public void sosSwitchBlinksUntilPressedAgain() throws Exception {
        start();
        SosFragment page = page(1);

        page.switchIv.performClick();
        // The switch image changes at once, but the torch image is set by the blink pattern, so a
        // lit and then a dark frame are awaited, which shows it blinks.
        assertEquals(R.drawable.ic_switch_on, imageOf(page.switchIv));
        await(() -> imageOf(page.lightIv) == R.drawable.torch_with_light);
        await(() -> imageOf(page.lightIv) == R.drawable.torch_without_light);
        assertTrue(activity.controller.isSosRunning());

        page.switchIv.performClick();
        assertEquals(R.drawable.ic_switch_off, imageOf(page.switchIv));
        // The switch turns off on the click itself, while isSosRunning clears only once the
        // pattern task ends.
        await(() -> !activity.controller.isSosRunning());
        assertFalse(flashOn());
    }

    @Test
    public void leavingTheSosPageStopsSos() throws Exception {
        start();
        pager().setCurrentItem(1);
        SosFragment page = page(1);
        page.switchIv.performClick();
        await(() -> activity.controller.isSosRunning());

        // Selecting page 0 must stop SOS and reset both the switch and torch images without any
        // click on the switch.
        pager().setCurrentItem(0);
        await(() -> !activity.controller.isSosRunning());
        assertEquals(R.drawable.ic_switch_off, imageOf(page.switchIv));
        assertEquals(R.drawable.torch_without_light, imageOf(page.lightIv));
    }

    @Test
    public void stroboscopeRunsAtTheSavedSpeedAndFollowsItsSeekBar() throws Exception {
        // Speed 8 of 10: 200 ms on and 200 ms off.
        Preferences.INSTANCE.setStroboscope(8);
        start();
        // Selecting page 1 and then page 2 reaches the strobe page, and the strobe then starts at
        // the saved speed.
        pager().setCurrentItem(1);
        pager().setCurrentItem(2);
        StroboscopeFragment page = page(2);
        await(() -> activity.controller.isStrobing());
        assertEquals(200L, activity.controller.frequency);
        await(() -> imageOf(page.lightIv) == R.drawable.torch_with_light);

        SeekBar seekBar = page.getView().findViewById(R.id.seekbar);
        // Speeds 8, 5 and 10 give frequencies 200, 500 and 0, which fit (10 − speed) × 100 ms.
        seekBar.setProgress(5);
        assertEquals(500L, activity.controller.frequency);
        seekBar.setProgress(10);
        assertEquals(0L, activity.controller.frequency);
        // After pause the saved speed is 10, the seek bar's last value.
        controller.pause();
        assertEquals(10, Preferences.INSTANCE.getStroboscope());
    }

    @Test
    public void leavingTheStroboscopePageStopsTheStrobe() throws Exception {
        // With stayOn set the flash still goes off below, so leaving the strobe page, not leaving
        // the app, is what stops it.
        Preferences.INSTANCE.setStayOn(true);
        Preferences.INSTANCE.setStroboscope(9);
        start();
        pager().setCurrentItem(1);
        pager().setCurrentItem(2);
        await(() -> activity.controller.isStrobing());

        pager().setCurrentItem(1);
        await(() -> !activity.controller.isStrobing());
        assertFalse(flashOn());
        // The seek bar was not moved: leaving the app keeps the saved speed.
        controller.pause();
        assertEquals(9, Preferences.INSTANCE.getStroboscope());
    }

    @Test
    public void sosAsksForTheCameraAndStartsOnceGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        // With the camera denied, toggleSos requests it with code 101 and does not start SOS.
        activity.toggleSos();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.controller.isSosRunning());

        // The permission dialog pauses the app, which lets the torch go; answers come before
        // onResume.
        controller.pause();
        // After pause the activity's controller field becomes null, which is what is awaited here.
        await(() -> activity.controller == null);
        String[] camera = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(101, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the camera_permission toast and leaves the static sosRunning false.
        assertEquals(activity.getString(R.string.camera_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(TorchController.sosRunning);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting, answering and then resuming must start SOS and show the SOS switch on.
        activity.onRequestPermissionsResult(101, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        await(activity.controller::isSosRunning);
        assertEquals(R.drawable.ic_switch_on, imageOf(((SosFragment) page(1)).switchIv));
    }

    /**
     * An older device's camera, held by another app.
     */
    @Implements(Camera.class)
    public static class ShadowCameraInUse {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }
    }

    @Test
    @Config(shadows = ShadowCameraInUse.class)
    public void aBlinkWhoseOldCameraWillNotOpenEndsWithoutStayingBusy() throws Exception {
        // SDK_INT is a static final field, so reflection sets it; the test relies on API 23
        // leading TorchController to Camera.open, which ShadowCameraInUse makes throw.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            TorchController torch = new TorchController(RuntimeEnvironment.getApplication());
            TorchController.sosMode = true;
            // strobeTask runs on the executor with sosMode set and get waits for it to return;
            // after the failed open, SOS must not report running.
            TorchController.executor.submit(torch.strobeTask).get();
            assertFalse(torch.isSosRunning());
        } finally {
            // The finally block sets SDK_INT to 35 whether or not the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void askingForSosWhileTheStrobeRunsStopsTheStrobeFirst() throws Exception {
        Preferences.INSTANCE.setStroboscope(9);
        start();
        TorchController torch = activity.controller;
        // With strobe speed 9 saved, resumeLight starts the strobe, and toggleSos must then end it
        // before SOS runs.
        activity.resumeLight();
        await(torch::isStrobing);

        activity.toggleSos();
        await(torch::isSosRunning);
        assertFalse(torch.isStrobing());
        // And a strobe asked for while SOS runs is refused and stops SOS.
        assertFalse(torch.startStrobe());
        await(() -> !torch.isSosRunning());
        assertFalse(torch.isStrobing());
    }

    @Test
    public void theTorchSwitchDuringSosEndsSosAndLightsTheTorch() throws Exception {
        start();
        activity.toggleSos();
        await(activity.controller::isSosRunning);

        activity.toggleTorch();
        // Both conditions are awaited together because ending SOS and lighting the torch happen on
        // the executor.
        await(() -> activity.controller.isTorchOn() && !activity.controller.isSosRunning());
        assertTrue(flashOn());
    }

    public SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public void shake(float x) {
        // Sends one accelerometer reading with only x set to the registered listeners, then idles
        // the main looper to run what the listener posts.
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shakePastTheLimitTogglesTheTorchButNotDuringSos() throws Exception {
        // The accelerometer is added before start so the activity finds one when it registers
        // sensorListener.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Preferences.INSTANCE.setShake(true);
        start();
        ShakeDetector detector = activity.sensorListener;

        // ShakeDetector reads the wall clock, so each reading is set 60 ms after the last one
        // counted. A change of 300 is far past the limit (5000: a change of 30 over 60 ms), one
        // of 3 far below it.
        detector.lastTime = System.currentTimeMillis() - 60;
        shake(300);
        assertTrue(flashOn());
        // Within 50 ms of the last reading counted: dropped.
        detector.lastTime = System.currentTimeMillis();
        shake(0);
        assertTrue(flashOn());
        // The dropped 0 left the last counted reading at 300, so 303 is a change of 3 and the
        // torch stays on.
        detector.lastTime = System.currentTimeMillis() - 60;
        shake(303);
        assertTrue(flashOn());
        // From 303 to 0 is a change of 303, past the limit, so the torch goes off.
        detector.lastTime = System.currentTimeMillis() - 60;
        shake(0);
        assertFalse(flashOn());

        activity.toggleSos();
        await(activity.controller::isSosRunning);
        // During SOS the same shake leaves SOS running and the torch off.
        detector.lastTime = System.currentTimeMillis() - 60;
        shake(300);
        assertTrue(activity.controller.isSosRunning());
        assertFalse(activity.controller.isTorchOn());
    }

    @Test
    public void batteryAtOrBelowTheSavedLevelWarns() {
        Preferences.INSTANCE.setPowerSwitch(true);
        // With the warning on at level 20, a broadcast of 21 shows no toast and one of 20 shows
        // power_waring followed by 20.
        Preferences.INSTANCE.setPower(20);
        start();

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 21));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.power_waring) + 20, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryWarningOffStaysQuiet() {
        // Without setPowerSwitch(true), even level 5 against a saved level of 20 shows no toast.
        Preferences.INSTANCE.setPower(20);
        start();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    public String notificationText() {
        // Gives null when nothing is posted under EventTracker.NOTIFICATION_ID, and otherwise the
        // notification's text.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(EventTracker.NOTIFICATION_ID);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void notificationFollowsTheTorch() {
        // With notifications on, the torch_off text is posted once the activity starts, and each
        // toggle swaps it.
        Preferences.INSTANCE.setNotification(true);
        start();
        assertEquals(activity.getString(R.string.notification_torch_off), notificationText());

        activity.toggleTorch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notification_torch_on), notificationText());
        activity.toggleTorch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notification_torch_off), notificationText());
    }

    @Test
    public void notificationOffPostsNothing() {
        start();
        // Without setNotification(true), toggling the torch posts nothing.
        activity.toggleTorch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notificationText());
    }

    @Test
    public void leavingTheAppTurnsTheLightOffUnlessStayOn() throws Exception {
        start();
        activity.toggleTorch();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing must turn the flash off, clear EventTracker.controller and leave the companion
        // reporting the torch disabled.
        controller.pause();
        assertFalse(flashOn());
        assertNull(EventTracker.controller);
        assertFalse(TorchController.companion.isTorchEnabled());
    }

    @Test
    public void stayOnKeepsTheLightWhenLeaving() throws Exception {
        Preferences.INSTANCE.setStayOn(true);
        start();
        activity.toggleTorch();
        shadowOf(Looper.getMainLooper()).idle();
        // With stayOn the flash stays on after pause and EventTracker.controller is kept.
        controller.pause();
        assertTrue(flashOn());
        assertNotNull(EventTracker.controller);
    }

    @Test
    public void turningPagesLogsTheTab() {
        start();
        pager().setCurrentItem(1);
        // The Analytics class here logs each event under the tag Analytics as its name followed by
        // its Bundle, so the tab shows as tab=soslight or tab=stroboscope.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("sendTab") && log.msg.contains("tab=soslight")));
        pager().setCurrentItem(2);
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("tab=stroboscope")));
    }
}
