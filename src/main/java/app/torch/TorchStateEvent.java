package app.torch;

// Используется для события "Включена ли вспышка"
public final class TorchStateEvent {
    /**
     * Carries the steady torch state; blink phases are reported through SosStateEvent instead.
     */
    public final boolean enabled;

    public TorchStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
