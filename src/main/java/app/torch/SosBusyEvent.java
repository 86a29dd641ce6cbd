/*
 * Empty marker event that TorchController posts when an SOS loop is already running.
 */
package app.torch;

public final class SosBusyEvent {
    public SosBusyEvent() {
    }
}
