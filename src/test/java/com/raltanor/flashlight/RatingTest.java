/*
 * Opens the rating screen the way the menu's rate row does and checks its title, the star sequence
 * it animates and what each button does: logging through the Analytics log tag, finishing, and for
 * five stars opening the store page and counting.
 */
package com.raltanor.flashlight;

import static com.raltanor.flashlight.Fixtures.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.flashlight.superled.freeflashlight.R;
import com.github.dalrarix.RateAppActivity;
import com.raltanor.flashlight.activity.MainActivity;
import com.raltanor.flashlight.view.BottomMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import app.menu.MenuClickListener;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    public RateAppActivity screen;

    /**
     * The rating screen as the menu's rate row opens it.
     */
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomMenuLayout menu = main.findViewById(R.id.bottom_sheet);
        // A listener for menu item type 10 is clicked directly; it starts the rating screen
        // through the application, whose queue holds the intent.
        new MenuClickListener(menu.adapter, new BottomMenuLayout.MenuItem(10), null).onClick(menu);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building with that intent gives the screen the same extras the menu passes.
        screen = Robolectric.buildActivity(RateAppActivity.class, intent).setup().get();
    }

    public int filledStars() {
        // Counts the five star images whose drawable came from the filled star resource.
        int filled = 0;
        for (int i = 0; i < 5; i++) {
            if (imageOf(screen.starImages[i]) == R.drawable.ic_rating_star) {
                filled++;
            }
        }
        return filled;
    }

    public boolean logged(String result) {
        // Matches Analytics log lines that start with sendRatting and include result=<value>, for
        // example result=reject.
        return ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.startsWith("sendRatting") && log.msg.contains("result=" + result));
    }

    @Test
    public void titleNamesTheAppAndTheStarsLightOneAfterAnother() {
        assertEquals(screen.getString(R.string.rating_title, screen.getString(R.string.app_name)),
                ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(0, filledStars());

        // After layout the hand moves to the last star, then each star glows in turn: task by task,
        // the filled stars go 0, 1, 2, 3, 4, 5.
        StringBuilder seen = new StringBuilder("0");
        int steps = 0;
        // Stops only when all five stars are filled and the last star's animation has ended; the
        // step cap turns a stalled sequence into a failure.
        while (filledStars() < 5 || screen.starViews[4].animator.isRunning()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The last character minus '0' is the last count recorded, for example '3' - '0' = 3;
            // only changes are appended.
            if (filledStars() != seen.charAt(seen.length() - 1) - '0') {
                seen.append(filledStars());
            }
            assertTrue(++steps < 10000);
        }
        assertEquals("012345", seen.toString());
        // The sequence ran its five stars and starts again from the first.
        assertEquals(0, screen.ratingCount);
    }

    @Test
    public void fiveStarsLogsThanksOpensTheStoreAndCounts() {
        // A resolver for the store intent is registered so that intent can be resolved on the
        // test's package manager.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + screen.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        screen.onRatingButtonClicked(null);

        assertTrue(logged("five_start"));
        assertTrue(screen.isFinishing());
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.flashlight.superled.freeflashlight", asked.getDataString());
        // recommend_count in the default preferences goes from 0 to 1 after a five-star click.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(screen).getInt("recommend_count", 0));
    }

    @Test
    public void oneToFourStarsLogsTheRejectionAndCloses() {
        screen.onRatingButton1to4Clicked(null);
        assertTrue(logged("reject"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeIconCloses() {
        screen.findViewById(R.id.close_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backCloses() {
        // The back key sent to onKeyDown finishes the screen, as the close icon does.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
