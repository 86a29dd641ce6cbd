package app.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. The torch's worker thread posts on it too, so it takes posts from any
 * thread.
 */
public class EventChannel extends Bus {

    public EventChannel() {
        // Otto's default enforcer allows only the main thread; ANY drops that check.
        super(ThreadEnforcer.ANY);
    }
}
