/*
 * Starts the app under Robolectric and checks that the main activity comes up with a three-page
 * pager holding the flashlight, SOS and stroboscope fragments, with the first page resumed.
 */
package com.raltanor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import app.fragment.FlashlightFragment;
import app.fragment.SosFragment;
import app.fragment.StroboscopeFragment;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Static torch, recommendation and analytics state survives between Robolectric tests, so
        // it is reset before each one.
        Fixtures.reset();
    }

    @Test
    public void appStartsOnTheMainScreenWithItsThreePages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached when the checks below run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(activity.pagerAdapter.getItem(0) instanceof FlashlightFragment);
        assertTrue(activity.pagerAdapter.getItem(1) instanceof SosFragment);
        assertTrue(activity.pagerAdapter.getItem(2) instanceof StroboscopeFragment);
        assertTrue(activity.pagerAdapter.getItem(0).isResumed());
    }
}
