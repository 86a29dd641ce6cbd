/*
 * Tests the recommendation flow against a local RecommendServer that the recommend.url system
 * property points at from class setup on: fetching, leaving out installed apps, caching with an
 * expiry, giving up after failed fetches, weighted picks, the recommend button with its per-app
 * limit, the dialog it opens and the button's icon. setUp waits for the fetch queued when the app
 * started, resets shared state and refills the provider from the cached list; tearDown puts back
 * the retry count, the random source and the URL that tests change.
 */
package com.raltanor.flashlight;

import static com.raltanor.flashlight.Fixtures.drainRecommendThread;
import static com.raltanor.flashlight.Fixtures.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import a.d.g0.f.a.j.RecommendBean;
import a.d.g0.f.a.j.RecommendList;
import a.d.g0.f.b.DataCache;
import app.recommend.RecommendLoader;
import app.recommend.RecommendManager;
import app.recommend.RecommendProvider;
import shared.recommend.data.prefs.AppUtils;

import com.facebook.common.activity.FaceAppDialogActivity;
import com.facebook.common.activity.view.StarView;
import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.activity.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Collectors;

import recommend.server.RecommendServer;

/**
 * Against the stand-in list server, which the recommend.url setting points at before App starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    public static RecommendServer server;
    public static String defaultUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RecommendServer(new File("stubs/recommend-server"));
        defaultUrl = System.getProperty("recommend.url");
        System.setProperty("recommend.url", server.listUrl());
        // failCount is static, so earlier failures would otherwise block fetches here.
        RecommendLoader.failCount = 0;
    }

    @AfterClass
    public static void stopServer() {
        System.setProperty("recommend.url", defaultUrl);
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // App's start queued the fetch; RecommendManager keeps the provider it filled.
        drainRecommendThread();
        Fixtures.reset();
        // Fixtures.reset clears RecommendManager.instance, so the provider is filled again from
        // the list the loader cached.
        RecommendManager.getInstance().provider.replaceItems(RecommendLoader.getCachedList().list);
    }

    @After
    public void tearDown() {
        RecommendLoader.failCount = 0;
        RecommendProvider.random = new Random();
        System.setProperty("recommend.url", server.listUrl());
    }

    public static String packages(ArrayList<RecommendBean> beans) {
        return beans.stream().map(bean -> bean.package_name).collect(Collectors.joining(","));
    }

    public File cacheFile() {
        // Where the loader's list is cached; deleting it forces the next fetch to go to the
        // server.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "data_cache/recommond_cache");
    }

    public static void install(String packageName) {
        // Registers the package with the shadow package manager, so AppUtils.isInstalled then
        // returns true for it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void startFetchesFiltersAndCachesTheListFor72Hours() throws Exception {
        assertEquals("com.example.compass,com.example.level,com.example.notes",
                packages(RecommendManager.getInstance().provider.items));
        // The cache file begins with its expiry time in milliseconds; 72 hours is 259,200,000 ms,
        // and the time left must fall within the last hour of that.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile()))) {
            long left = in.readLong() - System.currentTimeMillis();
            assertTrue(left > 71 * 60 * 60 * 1000L && left <= 72 * 60 * 60 * 1000L);
        }

        // A second fetch is served from the cache: it returns the same three entries and the
        // server's request count does not move.
        int requests = server.requests.get();
        assertEquals(3, RecommendLoader.fetchRemoteList().list.size());
        assertEquals(requests, server.requests.get());
    }

    @Test
    public void installedAppsAreLeftOutOfAFreshList() {
        assertTrue(cacheFile().delete());
        install("com.example.notes");
        // With no cache, the freshly fetched list drops the installed notes app and keeps the
        // other two in order.
        assertEquals("com.example.compass,com.example.level", packages(RecommendLoader.fetchRemoteList().list));
    }

    @Test
    public void threeFailedFetchesStopTheRequests() {
        assertTrue(cacheFile().delete());
        System.setProperty("recommend.url", server.baseUrl() + "/missing.json");
        for (int i = 0; i < 3; i++) {
            assertNull(RecommendLoader.fetchRemoteList());
        }
        int requests = server.requests.get();
        // After three failures even the good URL is not requested: the fetch still returns null
        // and the count is unchanged.
        System.setProperty("recommend.url", server.listUrl());
        assertNull(RecommendLoader.fetchRemoteList());
        assertEquals(requests, server.requests.get());
    }

    @Test
    public void cacheEntriesReadAsNullOnceTheirTimeIsUp() throws Exception {
        DataCache cache = DataCache.from(RuntimeEnvironment.getApplication());
        // The last argument is a lifetime in seconds: read at once the entry holds, after 1.1
        // seconds it reads null, as does a key never stored.
        cache.put("short", "value", 1);
        assertEquals("value", cache.get("short"));
        Thread.sleep(1100);
        assertNull(cache.get("short"));
        assertNull(cache.get("never_put"));
    }

    @Test
    public void pickFollowsTheWeights() {
        RecommendProvider provider = RecommendManager.getInstance().provider;
        // compass 3, level 1, notes 2: 0-2 compass, 3 level, 4-5 notes.
        String[] picked = new String[6];
        for (int n = 0; n < 6; n++) {
            final int fixed = n;
            // Replaces the shared random source with one whose nextInt returns n, after checking
            // that the bound is the weight total 3 + 1 + 2 = 6.
            RecommendProvider.random = new Random() {
                @Override
                public int nextInt(int bound) {
                    assertEquals(6, bound);
                    return fixed;
                }
            };
            picked[n] = provider.pickRandomItem().package_name;
        }
        assertEquals("[com.example.compass, com.example.compass, com.example.compass, com.example.level, "
                + "com.example.notes, com.example.notes]", Arrays.toString(picked));
        provider.replaceItems(new ArrayList<>());
        assertNull(provider.pickRandomItem());
    }

    /**
     * Shared by tapRecommend and recommendIcon: tapRecommend reuses it within a test, and
     * recommendIcon replaces it on each call.
     */
    public MainActivity main;

    /**
     * Taps the recommend button; the dialog's intent, or null when none opened.
     */
    public Intent tapRecommend() throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(R.id.ad_imageview).performClick();
        // The tap hands work to the recommendation thread; draining that thread and the main
        // looper lets the dialog start before the intent is read.
        drainRecommendThread();
        return shadowOf(main).getNextStartedActivity();
    }

    public static RecommendBean shown(Intent intent) {
        // Fails unless the dialog activity was started; the bean extra is null when there was
        // nothing to show.
        assertEquals(FaceAppDialogActivity.class.getName(), intent.getComponent().getClassName());
        return (RecommendBean) intent.getSerializableExtra(FaceAppDialogActivity.EXTRA_BEAN);
    }

    @Test
    public void recommendButtonShowsAnAppUntilItsLimit() throws Exception {
        // Only the level entry is kept, so every tap must show it.
        RecommendManager.getInstance().provider.items.removeIf(bean -> !bean.package_name.equals("com.example.level"));
        for (int count = 1; count <= AppUtils.getMaxClickCount(); count++) {
            assertEquals("com.example.level", shown(tapRecommend()).package_name);
            // Each tap adds one to the com.example.levelcount preference, 1, 2, 3; after the
            // third, MAX_CLICK_COUNT, the entry leaves the provider and the fourth tap starts
            // nothing.
            assertEquals(count, AppUtils.prefs.getInt("com.example.levelcount", 0));
        }
        assertTrue(RecommendManager.getInstance().provider.items.isEmpty());
        assertNull(tapRecommend());
    }

    @Test
    public void anInstalledAppIsNotShown() throws Exception {
        RecommendManager.getInstance().provider.items.removeIf(bean -> !bean.package_name.equals("com.example.level"));
        install("com.example.level");
        assertNull(tapRecommend());
    }

    public ActivityController<FaceAppDialogActivity> dialog(Intent intent) {
        ActivityController<FaceAppDialogActivity> controller = Robolectric.buildActivity(FaceAppDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void dialogInstallAsksForTheStorePageAndDropsTheApp() throws Exception {
        RecommendManager.getInstance().provider.items.removeIf(bean -> !bean.package_name.equals("com.example.compass"));
        ActivityController<FaceAppDialogActivity> controller = dialog(tapRecommend());
        FaceAppDialogActivity dialog = controller.get();
        assertEquals("Compass", ((TextView) dialog.findViewById(R.id.recommend_title)).getText().toString());
        assertEquals("Finds north.", ((TextView) dialog.findViewById(R.id.recommend_description)).getText().toString());
        assertEquals(FaceAppDialogActivity.STAR_COUNT, dialog.starView.getStarNums());

        dialog.findViewById(R.id.install_button).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals("market://details?id=com.example.compass", store.getDataString());
        assertTrue(dialog.isFinishing());
        // The default of true means a false read proves compassclick was written as false by the
        // install click.
        assertFalse(AppUtils.prefs.getBoolean("com.example.compassclick", true));
        controller.destroy();
        assertNull(dialog.starView.animator);

        assertNull(tapRecommend());
        assertTrue(RecommendManager.getInstance().provider.items.isEmpty());
    }

    @Test
    public void starsAreMadeAgainForTheNewSizeAndOnlyThoseMadeCount() {
        StarView view = new StarView(RuntimeEnvironment.getApplication());
        view.addStars(4);
        // After layout at 300 by 600 the view still counts four stars, and its list holds four.
        view.layout(0, 0, 300, 600);
        assertEquals(4, view.getStarNums());
        assertEquals(4, view.stars.size());

        // A bitmap that does not decode makes no star, and the frames that follow run.
        view.starResIds = new int[]{0};
        view.addStars(3);
        // The count stays at four, so getStarNums counts only the stars actually made.
        assertEquals(4, view.getStarNums());
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void dialogCloseCloses() throws Exception {
        FaceAppDialogActivity dialog = dialog(tapRecommend()).get();
        dialog.findViewById(R.id.close_button).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withNothingCachedTheDialogHasNothingToRecommend() throws Exception {
        assertTrue(cacheFile().delete());
        Intent intent = tapRecommend();
        // With the cache deleted the tap still opens the dialog, but with no bean in it.
        assertNull(shown(intent));
        FaceAppDialogActivity dialog = dialog(intent).get();
        assertEquals(dialog.getString(R.string.recommend_empty), ((TextView) dialog.findViewById(R.id.recommend_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.install_button).getVisibility());
    }

    public int recommendIcon() {
        // Builds a new MainActivity on each call, so the icon is chosen afresh at each start, and
        // returns the resource its image was made from.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return imageOf((ImageView) main.findViewById(R.id.ad_imageview));
    }

    @Test
    public void recommendIconChangesWhenTwoHoursPassBetweenStarts() {
        long hour = 60 * 60 * 1000L;
        // One hour since set_icon_time keeps the animated icon; three hours, which is over two,
        // switches to the first present icon.
        AppUtils.prefs.edit().putLong("set_icon_time", System.currentTimeMillis() - hour).apply();
        assertEquals(R.drawable.ad_animation_list, recommendIcon());

        AppUtils.prefs.edit().putLong("set_icon_time", System.currentTimeMillis() - 3 * hour).apply();
        assertEquals(R.drawable.ad_present01_01, recommendIcon());

        main.findViewById(R.id.ad_imageview).performClick();
        // After a tap, with iconcount 2 stored, the next start shows the second present icon and
        // leaves set_icon_time at -1 and iconcount at 2.
        AppUtils.prefs.edit().putInt("iconcount", 2).apply();
        assertEquals(R.drawable.ad_present02_01, recommendIcon());
        assertEquals(-1L, AppUtils.prefs.getLong("set_icon_time", 0));
        assertEquals(2, AppUtils.prefs.getInt("iconcount", 0));
    }
}
