package app.core;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import app.bus.EventChannel;
import app.torch.CameraErrorEvent;

/**
 * The flash backend from API 23 on: the torch of the first camera that has a flash.
 */
public class CameraFlash {
    public final CameraManager cameraManager;

    public CameraFlash(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Posts CameraErrorEvent on the given bus when no camera has a flash or the camera refuses.
     */
    public void setTorchMode(EventChannel bus, boolean on) {
        try {
            // Only the first camera with a flash is switched; the others are left as they are.
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // FLASH_INFO_AVAILABLE may come back null, so it is compared with Boolean.TRUE
                // rather than unboxed.
                if (Boolean.TRUE.equals(hasFlash)) {
                    cameraManager.setTorchMode(cameraId, on);
                    return;
                }
            }
            // Reached when no camera reports a flash, including an empty id list.
            bus.post(new CameraErrorEvent());
        } catch (Exception e) {
            // Any failure, such as the camera being in use, is reported the same way.
            bus.post(new CameraErrorEvent());
        }
    }
}
