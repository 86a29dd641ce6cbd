/*
 * Wraps a runnable so that running it, on any thread, only queues the wrapped runnable on the main
 * handler.
 */
package app.torch;

import app.device.ScreenUtils;

    public final class MainThreadRunnable implements Runnable {

        public final Runnable runnable;

        @Override
        public final void run() {
            ScreenUtils.mainHandler.post(runnable);
        }

        public MainThreadRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

    }
