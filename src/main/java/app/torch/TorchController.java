/*
 * Drives the camera flash as a steady torch, a periodic strobe or a repeating SOS pattern, and
 * reports changes as events on a shared bus. Almost all state is static, so every controller
 * shares one camera, one bus registration, one single-thread executor and the mode flags. On API
 * 23 and above the steady torch goes through CameraFlash; below that the legacy Camera is opened
 * and its flash-mode parameters are set. Strobe and SOS both run strobeTask on the executor, which
 * loops until stopRequested is set and then, if pendingOn was recorded meanwhile, switches the
 * steady torch on.
 */
package app.torch;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.Toast;

import app.bus.EventChannel;
import app.core.BusProvider;
import app.core.CameraFlash;
import app.device.ScreenUtils;

import com.flashlight.superled.freeflashlight.R;

import extra.support.widget.toast.SafeToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Управляет фонариком, мигалкой и SOS-режимом.
 */
public final class TorchController {

    /**
     * Millisecond sleeps, read alternately after switching on and after switching off; with 18
     * entries, an even count, "on" phases keep reading even indices even after the index wraps.
     */
    public static final ArrayList<Long> sosPattern;
    public final Context context;
    public final Runnable strobeTask;
    /**
     * Sleep per strobe phase in milliseconds: 1000 gives one second lit, then one second dark.
     */
    public long frequency;
    public static ExecutorService executor;
    /**
     * Read by openCamera and reused by turnOn and turnOff on the legacy path; null until a camera
     * has opened.
     */
    public static Camera.Parameters cameraParams;
    public static boolean marshmallowSupported;
    /**
     * Set by turnOn while a loop runs; after the loop ends, strobeTask calls turnOn and clears it,
     * and before Marshmallow it keeps the legacy camera open for that call.
     */
    public static boolean pendingOn;
    public static Camera camera;
    public static EventChannel bus;
    public static CameraFlash cameraFlash;
    public static boolean sosMode;
    public static boolean torchEnabled;
    public static volatile boolean sosRunning;
    /**
     * Cooperative stop flag checked only at the top of each blink cycle; volatile because it is
     * written on the caller thread and read on the executor thread.
     */
    public static volatile boolean stopRequested;
    public static volatile boolean strobing;
    public static final Companion companion;

    public final boolean isTorchOn() {
        return torchEnabled;
    }

    public final boolean isSosRunning() {
        return sosRunning;
    }

    public final boolean isStrobing() {
        return strobing;
    }

    /**
     * turnOff clears torchEnabled before it calls release, so the two calls do not recurse into
     * each other. Setting stopRequested makes a running loop end after its current cycle.
     */
    public final void release() {
        if (torchEnabled) {
            turnOff();
        }

        // Read once: the blink worker may clear the field between the check and the call.
        Camera cameraInstance = camera;
        if (cameraInstance != null) {
            cameraInstance.release();
        }
        camera = null;

        if (bus != null) {
            bus.unregister(this);
        }

        torchEnabled = false;
        stopRequested = true;

    }

    /**
     * From Nougat on this returns true without checking anything; earlier it opens the legacy
     * camera if needed and, when that fails, shows a toast and returns false.
     */
    public final boolean hasCamera() {
        if (!ApiLevelKt.isNougat()) {
            if (camera == null) {
                openCamera();
            }
            if (camera == null) {
                SafeToast.makeText(context, R.string.camera_error, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Exceptions are swallowed and CameraErrorEvent posted instead; camera stays null when the
     * open itself failed, and the flash always starts off.
     */
    public final void openCamera() {
        try {
            camera = Camera.open();
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
        } catch (Exception e) {
            bus.post(new CameraErrorEvent());
        }
    }

    /**
     * Called on the main thread through applyTorchState after turnOn switches the flash.
     */
    public final void setTorch(final boolean on) {
        torchEnabled = on;
        bus.post(new TorchStateEvent(on));
    }

    /**
     * The executor only forwards the runnable to the main handler; since the executor has one
     * thread, the forward waits behind any strobe or SOS loop already running there.
     */
    public final void runInBackground(Runnable runnable) {
        executor.execute(new MainThreadRunnable(runnable));
    }

    /**
     * Returns false when SOS is running (which is then asked to stop), when no camera is
     * available, or when a strobe already runs, so a second call stops the strobe.
     */
    public final boolean startStrobe() {
        boolean success = true;

        // если уже идёт SOS — показать сообщение
        if (sosRunning) {
            notifySosBusy(true);
            success = false;
        } else {
            sosMode = false;
            if (!strobing) {
                // turnOff ends in release, so on the legacy path hasCamera reopens the camera just
                // below.
                turnOff();
            }
            if (hasCamera()) {
                if (strobing) {
                    notifyStrobeBusy(true);
                    success = false;
                } else {
                    bus.post(new StrobeStartEvent());
                    // strobing becomes true only when the executor thread starts the task, not
                    // here.
                    executor.execute(strobeTask);
                }
            } else {
                success = false;
            }
        }
        return success;
    }

    // Начало SOS-режима.
    public final boolean startSos() {
        boolean success = false;

        // если сейчас мигаем — показать сообщение и выйти
        if (strobing) {
            notifyStrobeBusy(true);
        } else {

            sosMode = true;
            if (strobing) {
                notifyStrobeBusy(true);
            }

            if (hasCamera()) {
                if (torchEnabled) {
                    turnOff();
                }

                if (sosRunning) {
                    notifySosBusy(true);
                } else {
                    bus.post(new SosStartEvent());
                    executor.execute(strobeTask);
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Creates one shared CameraFlash on API 23 and above; earlier versions open the legacy camera
     * if none is open.
     */
    public final void prepare() {
        if (marshmallowSupported) {
            if (cameraFlash == null) {
                cameraFlash = new CameraFlash(context);
            }
        } else if (camera == null) {
            // Для старых версий Android — открываем камеру
            openCamera();
        }
    }


    /**
     * Always sets stopRequested; the event is posted only when showToast is true, which every
     * caller shown passes.
     */
    public final void notifySosBusy(boolean showToast) {
        stopRequested = true;
        if (showToast) {
            bus.post(new SosBusyEvent());
        }
    }

    public final  void notifyStrobeBusy(boolean showToast) {
        stopRequested = true;
        if (showToast) {
            bus.post(new StrobeBusyEvent());
        }

    }

    /**
     * Setting stopRequested first makes any running loop end; while one still runs, only pendingOn
     * is recorded and the loop calls turnOn again once it finishes. On the legacy path a missing
     * camera or parameter set returns without posting a state event.
     */
    public final void turnOn() {
        stopRequested = true;
        boolean torchOff = !strobing && !sosRunning;

        if (torchOff) {
            if (marshmallowSupported) {
                // для Android 6.0 и выше — используем новый способ
                setFlashState(true);
            } else {
                // для старых версий Android — используем старый способ
                if (camera == null) return;
                if (cameraParams == null) return;

                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
            }

            // The state event goes through a main-looper handler because turnOn may also run on
            // the executor thread after a loop.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    applyTorchState(TorchController.this, true);
                }
            });
        } else {
            // если смартфон ещё мигает — включаем чуть позже
            pendingOn = true;
        }

    }



    /**
     * Does nothing while a strobe or SOS loop runs. On the legacy path a missing camera or
     * parameters returns before the event and release.
     */
    public final void turnOff() {
        if (!strobing && !sosRunning) {
            if (!marshmallowSupported) {
                // Для Android до версии 6.0 — старый способ
                if (camera == null) return;
                if (cameraParams == null) return;
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
            } else {
                // Для Android 6.0 и выше — новый способ
                setFlashState(false);
            }
            torchEnabled = false;
            bus.post(new TorchStateEvent(false));
            release();
        }
    }

    /**
     * Needs cameraFlash, which prepare creates only on API 23 and above.
     */
    public final void setFlashState(boolean on) {
        // включаем/выключаем фонарик через новый способ
        cameraFlash.setTorchMode(bus, on);
    }



    /**
     * torchEnabled is flipped before acting, so turnOn and turnOff see the requested state; a
     * camera that is still null makes prepare run, which on API 23 and above only ensures
     * cameraFlash exists.
     */
    public final void toggle() {
        torchEnabled = !torchEnabled;

        if (camera == null) {
            prepare();
        }

        if (torchEnabled) {
            turnOn();
        } else {
            turnOff();
        }
    }

    /**
     * marshmallowSupported is static, so each new controller rewrites it; because bus is static
     * too, only the first controller constructed registers itself with the bus.
     */
    public TorchController(Context context) {
        this.context = context;
        this.frequency = 1000L;
        marshmallowSupported = ApiLevelKt.isMarshmallow();

        if (bus == null) {
            bus = BusProvider.companion.getBus();
            bus.register(this);
        }

        prepare();
        this.strobeTask = new Runnable() {

            @Override
            public final void run() {

                // Position in sosPattern, advanced twice per cycle and reset each run: cycle one
                // sleeps 250 then 250, index 17 gives the 1000 dark pause, then 18 % 18 restarts
                // at 0.
                int index = 0;

                // если мигание или SOS уже идут — выходим
                if (!strobing && !sosRunning) {

                    // запоминаем, какой режим запущен
                    stopRequested = false;
                    if (sosMode) {
                        sosRunning = true;
                    } else {
                        strobing = true;
                    }

                    // Before Nougat the legacy Camera blinks through two parameter sets read once
                    // before the loop and reused every cycle.
                    if (!ApiLevelKt.isNougat()) {

                        if (camera == null) {
                            openCamera();
                        }
                        // A camera that would not open has posted CameraErrorEvent; no loop runs.
                        if (camera == null) {
                            sosRunning = false;
                            strobing = false;
                            return;
                        }

                        // параметры фонарика "включить"
                        Camera.Parameters torchOn = camera.getParameters();

                        // параметры фонарика "выключить"
                        Camera.Parameters torchOff = camera.getParameters();

                        torchOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        torchOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                        try {
                            // The preview needs a target surface; if attaching the texture fails
                            // the preview is started anyway.
                            SurfaceTexture texture = new SurfaceTexture(1);
                            camera.setPreviewTexture(texture);
                        } catch (IOException e) {
                            // без текстуры превью продолжаем как есть
                        }

                        camera.startPreview();

                        // Each cycle posts the UI event before switching the hardware. An
                        // interrupted sleep or a camera exception sets stopRequested and ends the
                        // loop; since the flag is checked only here, a stop can wait a full cycle,
                        // 2000 ms at frequency 1000.
                        while (!stopRequested) {
                            try {
                                // включить фонарик и показать мигание на UI
                                ScreenUtils.mainHandler.post(TorchEventTask.sosOn);
                                camera.setParameters(torchOn);
                                // Strobe uses frequency for both phases; SOS takes the next
                                // pattern entry, e.g. 250 at index 0 and 500 at index 6.
                                Long delay = sosMode ? sosPattern.get(index++ % sosPattern.size()) : frequency;
                                Thread.sleep(delay);

                                // выключить фонарик и убрать мигание на UI
                                ScreenUtils.mainHandler.post(TorchEventTask.sosOff);
                                camera.setParameters(torchOff);
                                Long delay2 = sosMode ? sosPattern.get(index++ % sosPattern.size()) : frequency;
                                Thread.sleep(delay2);
                            } catch (Exception e) {
                                stopRequested = true;
                            }
                        }

                        // The flash ends dark; before Marshmallow with pendingOn set the camera
                        // stays open so turnOn can reuse it, and runtime errors here are ignored.
                        try {
                            // отключить фонарик
                            if (camera != null) {
                                camera.setParameters(torchOff);

                                // камеру не освобождаем, если фонарик сразу включится по старому способу
                                if (!pendingOn || marshmallowSupported) {
                                    camera.release();
                                    camera = null;
                                }
                            }
                        } catch (RuntimeException e) {
                        }
                    } else {
                        // From Nougat on the blink goes through cameraFlash, and these UI events
                        // are the strobe ones whatever sosMode is.
                        while (!stopRequested) {

                            try {
                                // включить фонарик и показать мигание на UI
                                ScreenUtils.mainHandler.post(TorchEventTask.strobeOn);
                                cameraFlash.setTorchMode(bus, true);
                                Long delay = sosMode ? sosPattern.get(index++ % sosPattern.size()) : frequency;
                                Thread.sleep(delay);

                                // выключить фонарик и убрать мигание на UI
                                ScreenUtils.mainHandler.post(TorchEventTask.strobeOff);
                                cameraFlash.setTorchMode(bus, false);
                                Long delay2 = sosMode ? sosPattern.get(index++ % sosPattern.size()) : frequency;
                                Thread.sleep(delay2);
                            } catch (Exception e) {
                                stopRequested = true;
                            }
                        }

                    }

                    // Flags are cleared before the pending turnOn so its check for a running loop
                    // passes and it lights the torch.
                    stopRequested = false;
                    if (sosMode) {
                        sosRunning = false;
                    } else {
                        strobing = false;
                    }

                    if (pendingOn) {
                        turnOn();
                        pendingOn = false;
                    }
                }
            }


        };

    }

    static {

        // One worker thread runs strobe tasks and runInBackground forwards strictly one at a time,
        // in submission order.
        executor = Executors.newSingleThreadExecutor();
        companion = new Companion();
        Long[] sosArray = new Long[]{250L, 250L, 250L, 250L, 250L, 250L, 500L, 250L, 500L, 250L, 500L, 250L, 250L, 250L, 250L, 250L, 250L, 1000L};
        sosPattern = new ArrayList<>(Arrays.asList(sosArray));
    }

    public static final class Companion {

        public final boolean isTorchEnabled() {
            return torchEnabled;
        }

        public final TorchController create(Context context) {
            return new TorchController(context);
        }

        public Companion() {
        }
    }

    /**
     * Static bridge used by the main-thread runnable in turnOn to call setTorch.
     */
    public static final void applyTorchState(TorchController controller, boolean enable) {
        controller.setTorch(enable);
    }

}
