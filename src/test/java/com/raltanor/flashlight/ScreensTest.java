/*
 * Robolectric tests for the screens opened from the main activity: screen light, warning lamps,
 * marquee and privacy policy. Each test calls a screen's static launch or start method on the
 * MainActivity built in setUp, then started reads the intent main recorded, checks its target
 * class and builds that screen from it. Timed behaviour is checked by advancing the main looper's
 * clock with idleFor rather than by waiting, and saved settings go through the shared
 * Preferences.INSTANCE.
 */
package com.raltanor.flashlight;

import static com.raltanor.flashlight.Fixtures.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.MainActivity;
import com.raltanor.flashlight.activity.MarqueeActivity;
import com.raltanor.flashlight.activity.PrivacyPolicyActivity;
import com.raltanor.flashlight.activity.ScreenLightActivity;
import com.raltanor.flashlight.activity.WarnSingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.device.Preferences;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    public MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Fixtures.reset runs before the activity is built, so MainActivity is created after
        // whatever it resets.
        Fixtures.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The screen that the main screen asked for, created, started and resumed.
     */
    public <T extends Activity> ActivityController<T> started(Class<T> screen) {
        // getNextStartedActivity takes the oldest intent main started and not yet taken; if main
        // started nothing it is null, and the next line fails with a NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the intent hands the screen any extras the launch method put in it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static void idleFor(long millis) {
        // Runs every main-looper task due within the next millis of Robolectric's clock, including
        // ones those tasks post; idleFor(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void screenLightShinesAtTheSavedBrightnessAndSavesItsControl() {
        // A saved brightness of 0.4 shows as seek bar progress 40 and window brightness 0.4;
        // moving the bar to 70 gives 0.7 in both the window and Preferences.
        Preferences.INSTANCE.setBrightness(0.4f);
        ScreenLightActivity.launch(main);
        ScreenLightActivity screen = started(ScreenLightActivity.class).get();

        assertEquals(Color.WHITE, colorOf(screen.screenView));
        assertEquals(0.4f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        SeekBar control = screen.findViewById(R.id.brightness_seekbar);
        assertEquals(40, control.getProgress());

        control.setProgress(70);
        assertEquals(0.7f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.7f, Preferences.INSTANCE.getBrightness(), 0.001f);
    }

    @Test
    public void screenLightFlashesEvery500msUntilStopped() {
        ScreenLightActivity.launch(main);
        ScreenLightActivity screen = started(ScreenLightActivity.class).get();
        View flash = screen.findViewById(R.id.flash_button);

        // The first click starts flashing: after idleFor(0) the screen is black, at 500 ms white
        // and at 1000 ms black again.
        flash.performClick();
        idleFor(0);
        assertEquals(Color.BLACK, colorOf(screen.screenView));
        idleFor(500);
        assertEquals(Color.WHITE, colorOf(screen.screenView));
        idleFor(500);
        assertEquals(Color.BLACK, colorOf(screen.screenView));

        // A second click stops the cycle; the screen is white 500 ms later and still white after a
        // further 1000 ms.
        flash.performClick();
        idleFor(500);
        assertEquals(Color.WHITE, colorOf(screen.screenView));
        idleFor(1000);
        assertEquals(Color.WHITE, colorOf(screen.screenView));
    }

    @Test
    public void warningLampsSwapEverySecondUntilPaused() {
        WarnSingActivity.launch(main);
        ActivityController<WarnSingActivity> controller = started(WarnSingActivity.class);
        WarnSingActivity screen = controller.get();
        // After the first swap the view named warningOffImage shows the lit lamp and
        // warningOnImage the dark one; one second later they trade.
        idleFor(0);
        assertEquals(R.drawable.w_warning_light_on, imageOf(screen.warningOffImage));
        assertEquals(R.drawable.w_warning_light_off, imageOf(screen.warningOnImage));
        idleFor(1000);
        assertEquals(R.drawable.w_warning_light_off, imageOf(screen.warningOffImage));
        assertEquals(R.drawable.w_warning_light_on, imageOf(screen.warningOnImage));

        // Three seconds after pause would hold three swaps and leave the images reversed had the
        // cycle gone on; they must stay as they were.
        controller.pause();
        idleFor(3000);
        assertEquals(R.drawable.w_warning_light_off, imageOf(screen.warningOffImage));
        assertEquals(R.drawable.w_warning_light_on, imageOf(screen.warningOnImage));
    }

    public void pickColor(MarqueeActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.color_recyclerview);
        // findViewHolderForAdapterPosition gives null for an item not laid out, so the position
        // must be on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(100);
    }

    @Test
    public void marqueeScrollsTheTypedTextOnThePickedColourAndBackReturnsToTheEditor() {
        MarqueeActivity.start(main);
        MarqueeActivity screen = started(MarqueeActivity.class).get();
        // Position 2 selects 0xFF00FFFF and, in the rotation test, position 5 selects 0xFFFC0700.
        assertEquals(15, screen.colorList.size());

        screen.marqueeEdit.setText("SOS");
        pickColor(screen, 2);
        assertEquals(0xFF00FFFF, screen.selectedColor);
        screen.findViewById(R.id.confirm_tv).performClick();

        assertEquals(View.VISIBLE, screen.marqueeView.getVisibility());
        assertEquals("SOS", screen.marqueeView.text);
        assertEquals(0xFF00FFFF, colorOf(screen.marqueeView));
        // With text typed, confirming shows the marquee on the picked colour, and after 200 ms its
        // offset has moved past 0.
        idleFor(200);
        assertTrue(screen.marqueeView.offset > 0);

        // Back while the marquee shows hides and stops it without finishing the screen; after
        // confirming again, the screen's own back button hides it too.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.marqueeView.getVisibility());
        assertFalse(screen.marqueeView.running);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.confirm_tv).performClick();
        screen.backButton.performClick();
        assertEquals(View.GONE, screen.marqueeView.getVisibility());
    }

    @Test
    public void marqueeWithoutTextStaysInTheEditor() {
        MarqueeActivity.start(main);
        MarqueeActivity screen = started(MarqueeActivity.class).get();
        screen.findViewById(R.id.confirm_tv).performClick();
        idleFor(0);
        assertEquals(screen.getString(R.string.marquee_text_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.marqueeView.getVisibility());
    }

    @Test
    public void marqueeTextAndColourSurviveARotation() {
        MarqueeActivity.start(main);
        ActivityController<MarqueeActivity> controller = started(MarqueeActivity.class);
        MarqueeActivity screen = controller.get();
        screen.marqueeEdit.setText("HELP");
        pickColor(screen, 5);
        screen.findViewById(R.id.confirm_tv).performClick();

        // recreate destroys the screen and builds a new instance as a rotation would; the typed
        // text and the picked colour must reach the new one.
        MarqueeActivity rotated = controller.recreate().get();
        assertEquals("HELP", rotated.marqueeText);
        assertEquals(0xFFFC0700, rotated.selectedColor);
    }

    @Test
    public void privacyPolicyLoadsTheShippedPageAndBackCloses() throws Exception {
        PrivacyPolicyActivity.start(main);
        PrivacyPolicyActivity screen = started(PrivacyPolicyActivity.class).get();
        WebView webView = screen.findViewById(R.id.webview);
        String url = screen.getString(R.string.privacy_poliy_url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(screen.getAssets().open(url.substring("file:///android_asset/".length())));

        MenuSheetTest.navigationButton(screen.findViewById(R.id.toolbar)).performClick();
        assertTrue(screen.isFinishing());
    }
}
