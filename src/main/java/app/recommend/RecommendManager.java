/*
 * Singleton that holds the shared RecommendProvider and the application context, and decides when
 * a recommendation dialog appears. showDialog reads the cache on ThreadPools.executor and then
 * continues on the main handler. With no cache it opens the dialog without an item. Otherwise it
 * draws a weighted random item from the provider, applies per-package show limits through
 * shouldShowItem, and opens the dialog with that item. The provider must already hold items, as
 * CacheInitTask supplies them. nextIcon keeps usage times in shared preferences.
 */
package app.recommend;

import android.app.Activity;
import android.content.Context;

import com.facebook.common.activity.FaceAppDialogActivity;

import a.d.g0.f.a.j.RecommendBean;
import a.d.g0.f.a.j.RecommendList;
import app.common.promo.apps.concurrent.ThreadPools;
import shared.recommend.data.prefs.AppUtils;

public class RecommendManager {
    public static Context appContext;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile RecommendManager instance;
    public RecommendProvider provider = new RecommendProvider();

    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records the current time under "set_icon_time" and returns the icon to show. A stored -1 turns
     * off all recording.
     */
    public int nextIcon() {

        try {
            long lastTime = AppUtils.prefs.getLong("set_icon_time", 0);

            // A stored -1 skips both storing the time and incrementing the counter.
            if (lastTime == -1) return ThreadPools.currentIcon();

            long now = System.currentTimeMillis();

            // The new time is saved before the gap is checked, so the next call measures from this
            // moment.
            AppUtils.prefs.edit().putLong("set_icon_time", now).apply();

            // 距上次记录超过两小时则累加 iconcount
            if (lastTime != 0 && System.currentTimeMillis() - lastTime > 2L * 60 * 60 * 1000) {
                // Example: with lastTime three hours ago, 10800000 ms exceeds 7200000 ms and
                // iconcount rises by one; the first call (lastTime 0) never increments.
                int iconcount = AppUtils.prefs.getInt("iconcount", 0);
                AppUtils.prefs.edit().putInt("iconcount", iconcount + 1).apply();

                return ThreadPools.currentIcon();

            }
            return ThreadPools.currentIcon();

        } catch (Throwable t) {
            t.getMessage();
        }
        // Reached only when a preference access throws.
        return ResourceIds.ad_animation_list;
    }


    public void release() {}

    /**
     * showDialog calls this when no item qualifies; the body does nothing.
     */
    public void reset() {}

    /**
     * 每个包显示次数达到上限后不再出现
     **/
    public final boolean shouldShowItem(RecommendBean bean) {
        if (bean == null) return false;

        String packageName = bean.package_name;
        // Shows are counted under the key made from the package name plus "count".
        int count = AppUtils.prefs.getInt(packageName + "count", 0);


        // An item is also rejected once its "<package>click" preference is false, and rejected
        // items leave the provider.
        if (count >= AppUtils.getMaxClickCount() ||
                !AppUtils.prefs.getBoolean(bean.package_name + "click", true)) {
            provider.removeItem(bean);
            return false;
        }

        count++;
        AppUtils.saveClickCount(bean.package_name, count);
        // Example: with a limit of 3 and a stored count of 2, the count becomes 3; the item is
        // shown this time but removed so later picks skip it.
        if (count == AppUtils.getMaxClickCount()) {
            provider.removeItem(bean);
        }
        return true;
    }

    /**
     * Returns true once the work is queued, not when a dialog actually opens.
     */
    public boolean showDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                final RecommendList cachedList = RecommendLoader.getCachedList();
                ThreadPools.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cachedList == null) {
                            FaceAppDialogActivity.start(activity, null);
                            return;
                        }
                        // The item comes from the provider's list, not from cachedList, so an
                        // empty provider yields null here.
                        final RecommendBean bean = provider.pickRandomItem();
                        // shouldShowItem runs before the install check, so an installed package
                        // still uses up one show.
                        if (bean == null || !shouldShowItem(bean) || AppUtils.isInstalled(bean.package_name)) {
                            RecommendManager.getInstance().reset();
                        } else {
                            FaceAppDialogActivity.start(activity, bean);
                        }
                    }
                });
            }
        });
        return true;
    }
}
