/*
 * Wraps a platform Toast, built from text or a string resource by the factory methods, and shows
 * it with any Throwable from the underlying show() caught and dropped.
 */
package extra.support.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast whose show() never throws into its caller.
 */
public class SafeToast {
    public final Toast toast;

    public SafeToast(Toast toast) {
        this.toast = toast;
    }

    public static SafeToast makeText(Context context, String text, int duration) {
        return new SafeToast(Toast.makeText(context, text, duration));
    }

    public static SafeToast makeText(Context context, int resId, int duration) {
        return new SafeToast(Toast.makeText(context, resId, duration));
    }

    public void show() {
        // Catching Throwable, not Exception, also covers errors raised by the platform call.
        try {
            toast.show();
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
