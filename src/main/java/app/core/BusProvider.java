package app.core;

import app.bus.EventChannel;

/**
 * Holds the bus that TorchController, MainActivity and the pages share.
 */
public final class BusProvider {
    public static final EventChannel bus = new EventChannel();
    /**
     * Companion only returns the static bus, so both routes reach one instance.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        public final EventChannel getBus() {
            return bus;
        }
    }
}
