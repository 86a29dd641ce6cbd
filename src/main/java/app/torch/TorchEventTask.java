/*
 * Four shared instances, chosen by mode 0 to 3, are posted to the main handler by the blink loop
 * in TorchController and publish SosStateEvent on its static bus: true for modes 0 and 2, false
 * for modes 1 and 3. The bus must be set, which the first TorchController constructor does.
 */
package app.torch;

/**
 * Posts flash state events to the event bus.
 */
public final class TorchEventTask implements Runnable {
    public static final TorchEventTask strobeOn = new TorchEventTask(0);
    public static final TorchEventTask strobeOff = new TorchEventTask(1);
    public static final TorchEventTask sosOn = new TorchEventTask(2);
    public static final TorchEventTask sosOff = new TorchEventTask(3);

    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TorchController.bus.post(new SosStateEvent(true));
                return;
            }
            case 1: {
                TorchController.bus.post(new SosStateEvent(false));
                return;
            }
            case 2: {
                TorchController.bus.post(new SosStateEvent(true));
                return;
            }
            case 3: {
                TorchController.bus.post(new SosStateEvent(false));
                return;
            }
            default:
                // Any other mode throws a NullPointerException here.
                throw null;
        }

    }

    public TorchEventTask(int mode) {
        this.mode = mode;
    }

}
