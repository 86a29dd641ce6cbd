/*
 * Base for the flash fragments: on attach it takes the shared event bus and casts the host
 * activity to FlashController, so the host must implement it. Subscribers receive bus events only
 * between onStart and onStop.
 */
package app.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.bus.EventChannel;
import app.core.BusProvider;
import app.flash.FlashController;

public class BaseFlashFragment extends Fragment {

    public EventChannel eventBus;
    public FlashController controller;

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * Null until onAttach has run.
     */
    public FlashController getController() {
        return controller;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        eventBus = BusProvider.companion.getBus();
        controller = (FlashController) getActivity();
    }
}
