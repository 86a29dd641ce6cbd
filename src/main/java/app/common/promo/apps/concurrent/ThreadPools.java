package app.common.promo.apps.concurrent;

import android.os.Handler;
import android.os.Looper;

import app.recommend.ResourceIds;
import shared.recommend.data.prefs.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
    /**
     * One background thread, so the recommendation tasks run in the order they are queued.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Order matters: currentIcon picks an icon by its position here.
     */
    public static final int[] icons = {ResourceIds.ad_animation_list, ResourceIds.ad_present01_01,
            ResourceIds.ad_present02_01, ResourceIds.ad_present03_01, ResourceIds.ad_present04_01};

    /**
     * The recommend button's icon for the current "iconcount".
     */
    public static int currentIcon() {
        // Cycles through the five icons: an iconcount of 7 gives 7 % 5 = 2, ad_present02_01.
        return icons[AppUtils.prefs.getInt("iconcount", 0) % icons.length];
    }
}
