package app.fragment;

import a.h.a.a.a_2;
import a.i.a.b_2;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.flash.FlashController;

public class BaseFlashFragment extends Fragment {

    public b_2 eventBus;
    public FlashController controller;

    /**
     * Registers for bus events only while started, so handlers never run on a stopped fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        eventBus.b(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.c(this);
    }

    public FlashController getController() {
        return controller;
    }

    /**
     * The bus and controller are set here, before onStart registers; the cast fails if the
     * activity does not implement FlashController.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        eventBus = a_2.b.a();
        controller = (FlashController) getActivity();
    }
}
