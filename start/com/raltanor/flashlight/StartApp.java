/*
 * Runs the app once to inspect it rather than to assert: after startup settles, it saves a picture
 * of the window and prints the page shown and the apps to recommend. A local RecommendServer
 * starts once for the class before the test and stops after it, and its list URL is set as the
 * recommend.url system property before the activity is created.
 */
package com.raltanor.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.common.promo.apps.concurrent.ThreadPools;
import app.recommend.RecommendManager;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;

import recommend.server.RecommendServer;

/**
 * Starts the app in Robolectric as a phone does (mvn -Pstart test): App from the manifest, then
 * the launcher activity created, started and resumed, on a device whose camera has a flash, with
 * the recommendation list served by the stand-in server. Writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static RecommendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RecommendServer(new File("stubs/recommend-server"));
        System.setProperty("recommend.url", server.listUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Camera 0 reports FLASH_INFO_AVAILABLE true and is registered before the activity is
        // built, so the app finds a camera with a flash when it starts.
        CameraCharacteristics flashCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flashCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", flashCamera);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for an empty task on ThreadPools.executor and then runs everything pending on the
        // main looper, so that work started at launch can reach the screen before the window is
        // drawn.
        ThreadPools.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw paint real pixels into this bitmap; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ViewPager pager = activity.findViewById(R.id.view_pager);
        System.out.println("Shown: page " + pager.getCurrentItem() + ", "
                + activity.pagerAdapter.getItem(pager.getCurrentItem()).getClass().getSimpleName()
                + "; apps to recommend: " + RecommendManager.getInstance().provider.items
                + "; window: " + png.getAbsolutePath());
    }
}
