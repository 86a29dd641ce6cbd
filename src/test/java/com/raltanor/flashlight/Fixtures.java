package com.raltanor.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import app.common.promo.apps.concurrent.ThreadPools;
import app.common.analytics.Analytics;
import app.common.tracking.EventTracker;
import app.device.Preferences;
import app.recommend.RecommendManager;
import app.torch.TorchController;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static fields between tests: each test starts from a known state, with a
 * camera that has a flash registered (the device).
 */
public final class Fixtures {
    public static final String CAMERA_ID = "0";

    public static void reset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built only for what its constructor does; the instance itself is not kept.
        new Preferences();
        EventTracker.controller = null;
        // The stop request goes up first. The fields below are cleared only after an empty task,
        // queued behind earlier work, comes back within 5 seconds; a timeout fails the setup.
        TorchController.stopRequested = true;
        TorchController.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
        TorchController.cameraFlash = null;
        TorchController.torchEnabled = false;
        TorchController.sosRunning = false;
        TorchController.strobing = false;
        TorchController.pendingOn = false;
        TorchController.sosMode = false;
        RecommendManager.instance = null;
        Analytics.instance = null;
        ShadowLog.clear();
        // Camera "0" is registered with FLASH_INFO_AVAILABLE true, so a flash unit is found on it.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera(CAMERA_ID, characteristics);
        // Every test starts with CAMERA already granted to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
    }

    public static boolean flashOn() throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Read from the shadow CameraManager: the torch mode last set for camera "0".
        return shadowOf(manager).getTorchMode(CAMERA_ID);
    }

    /**
     * The resource an ImageView shows.
     */
    public static int imageOf(ImageView view) {
        // The drawable must have been created from a resource; the result is that resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Runs the main looper until the condition holds; the torch's worker thread runs in real time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Counted in steps: Robolectric's clock stands still while the test sleeps.
        int steps = 0;
        while (!condition.getAsBoolean()) {
            // 500 steps of at least 10 ms each: no less than about 5 seconds of real time before
            // giving up.
            if (++steps > 500) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            // Runs main-thread work the worker posted while the test slept.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for what the recommendation thread holds, then runs what it handed to the main thread.
     */
    public static void drainRecommendThread() throws Exception {
        // get() waits for this empty task; a TimeoutException after 10 seconds fails the test.
        ThreadPools.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        // Idled only after the wait, so what the finished tasks posted to the main thread runs
        // too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
