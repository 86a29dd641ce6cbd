/*
 * Keeps one lazily made TorchController in a static field, shows the torch notification and logs
 * tab and screen events to Analytics with one string parameter each. getController builds the
 * controller from App.appContext on its first call and returns that same object until release
 * frees it and clears the field, so the next getController builds a fresh one. updateNotification
 * can run on every torch change: it sets up the channel on API 26 and up, and each post reuses
 * NOTIFICATION_ID, so it replaces the previous notification instead of adding another.
 */
package app.common.tracking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.common.analytics.Analytics;
import app.torch.TorchController;

import com.flashlight.superled.freeflashlight.R;
import com.raltanor.flashlight.App;

/**
 * Holds the app's TorchController, keeps the torch notification and logs screen events.
 */
public final class EventTracker {
    /**
     * MenuClickListener cancels the notification by this id.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "torch";

    /**
     * Null before the first getController and again after release.
     */
    public static TorchController controller;

    public static TorchController getController() {
        if (controller == null) {
            controller = TorchController.companion.create(App.appContext);
        }
        return controller;
    }

    public static void release() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    public static void updateNotification(Context context, boolean on) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so repeating this
            // on each call is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(on ? R.drawable.toggle_on : R.drawable.toggle_off)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(on ? R.string.notification_torch_on : R.string.notification_torch_off))
                .build());
    }

    public static void trackTab(String tab) {
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        Analytics.getInstance(App.appContext).logEvent("sendTab", bundle);
    }

    public static void trackScreen(String screen) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        Analytics.getInstance(App.appContext).logEvent("sendScreen", bundle);
    }
}
