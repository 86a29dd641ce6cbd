/*
 * Immutable event object carrying a single integer frequency value.
 */
package app.torch;

public final class FrequencyEvent {
    public final int frequency;

    public FrequencyEvent(int frequency) {
        this.frequency = frequency;
    }
}
