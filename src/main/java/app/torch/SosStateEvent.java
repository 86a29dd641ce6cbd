/*
 * Event posted on each blink, true when the flash is lit, false when dark.
 */
package app.torch;

public final class SosStateEvent {
        public final boolean enabled;

        public SosStateEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }
