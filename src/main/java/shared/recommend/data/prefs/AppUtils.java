/*
 * Holds static recommendation settings: a per-app show limit, a shared preferences handle that
 * callers must assign before saving, and a package-installed check through the app context.
 */
package shared.recommend.data.prefs;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.recommend.RecommendManager;

/**
 * The recommendation preferences and the installed-app check.
 */
public class AppUtils {
    /**
     * How often one recommended app is shown at the most.
     */
    public static final int MAX_CLICK_COUNT = 3;

    public static SharedPreferences prefs;

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
     * installed; RecommendManager.appContext must be set first.
     */
    public static boolean isInstalled(String packageName) {
        try {
            RecommendManager.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getMaxClickCount() {
        return MAX_CLICK_COUNT;
    }

    public static void saveClickCount(String packageName, int count) {
        // The key is the package name plus "count", so com.example.level becomes
        // com.example.levelcount; apply() writes asynchronously.
        prefs.edit().putInt(packageName + "count", count).apply();
    }
}
