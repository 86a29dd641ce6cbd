/*
 * Holds screen and UI helpers: measuring the navigation bar, status bar, action bar and full
 * display size, converting dp to pixels, making an activity's status bar transparent, and showing
 * toasts from any thread. The display-size and dp helpers read the static appContext, while the
 * status-bar and toast helpers use App.appContext, so both must be set before those calls. Toasts
 * requested off the main thread are handed to mainHandler, which is bound to the main looper.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.raltanor.flashlight.App;

import extra.support.widget.toast.SafeToast;

import java.lang.reflect.Method;

public class ScreenUtils {
    /**
     * Must be assigned before getRealHeight, getRealWidth or dp2px run; nothing in this class sets
     * it.
     */
    public static Context appContext;

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取虚拟功能的高度
     */
    public static int getVirtualBarHeight(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        // Reflectively calls getRealMetrics to get the full panel height, then subtracts the
        // usable height: a 2340 px panel with 2214 px usable gives 126. If the reflection throws,
        // vh stays 0.
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On Xiaomi devices a nonzero global force_fsg_nav_bar value forces the result to 0.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean navigationBarIsMin = Settings.Global.getInt(context.getContentResolver(),
                    "force_fsg_nav_bar", 0) != 0;
            if (navigationBarIsMin)
                vh = 0;
        } else {
            // On other manufacturers, context must be an Activity or this cast throws; if the real
            // and usable heights match, no bar is assumed and 0 is returned.
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);
            boolean hasNavigationBar = realDisplaySize.y != displaySize.y;
            if (hasNavigationBar == false)
                vh = 0;
        }
        return vh;
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = App.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = App.appContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Toast：短文本
     */
    public static void showShortToast(final String text) {
        // Shows the toast directly when already on the main thread; otherwise posts the same call
        // to mainHandler so the toast is created on the main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SafeToast.makeText(App.appContext, text,
                    Toast.LENGTH_SHORT).toast.show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.makeText(App.appContext, text,
                            Toast.LENGTH_SHORT).toast.show();
                }
            });
        }
    }

    /**
     * Toast：长文本
     */
    public static void showLongToast(final String text) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SafeToast.makeText(App.appContext, text,
                    Toast.LENGTH_LONG).toast.show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.makeText(App.appContext, text,
                            Toast.LENGTH_LONG).toast.show();
                }
            });

        }
    }

    /**
     * 获取包含virtual bar在内的屏幕高度
     */

    public static int getRealHeight() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context
                .WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.y;
    }


    /**
     * 获取包含virtual bar在内的屏幕宽度
     */
    public static int getRealWidth() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context
                .WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }


    /**
     * 转换dp为px
     */
    public static int dp2px(float dp) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取ActionBar高度
     */
    public static int getActionBarHeight(Activity activity) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Resolves actionBarSize from the activity's theme; if the theme lacks it, 0 is returned.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources()
                            .getDisplayMetrics());
        }
        return actionBarHeight;

    }


    /**
     * 把ATY的statusBar变成透明
     */
    public static void setTransparentStatusBar(Activity activity) {
        // Only acts on Lollipop and later, where setStatusBarColor exists; older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Layout-fullscreen with layout-stable lets content draw under the status bar.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the transparent color to take
            // effect.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
