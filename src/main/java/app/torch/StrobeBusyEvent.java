package app.torch;

/**
 * Posted when a request is refused or interrupted while the strobe runs.
 */
public final class StrobeBusyEvent {
}
