package app.torch;

import android.os.Build;

/**
 * Utilities to check device API level support.
 */
public final class ApiLevelKt {
    public static final boolean isMarshmallow() {
        // API 23 and above use the CameraFlash backend in TorchController.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean isNougat() {
        // API 24 and above skip the legacy Camera in hasCamera and in the blink loop.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

}
