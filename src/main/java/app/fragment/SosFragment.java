/*
 * Draws the SOS page: sizes the torch image and switch, lets the switch toggle SOS through the
 * host controller, and updates the images from SOS bus events. Leaving the page while SOS runs
 * sends a busy notice and switches the images off.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.device.ScreenUtils;
import app.torch.SosBusyEvent;
import app.torch.SosStartEvent;
import app.torch.SosStateEvent;

import com.flashlight.superled.freeflashlight.R;
import com.squareup.otto.Subscribe;

public class SosFragment extends BaseFlashFragment {

	public ImageView switchIv;
	public ImageView lightIv;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		lightIv = view.findViewById(R.id.light_iv);

		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) lightIv.getLayoutParams();
		// Same sizing as the torch page: screen height less the bar and 60 dp, width at 0.562.
		lp1.height = ScreenUtils.getRealHeight() - ScreenUtils.getVirtualBarHeight(getActivity()) - ScreenUtils.dp2px(60);
		lp1.width = (int) (lp1.height * 0.562);

		switchIv = view.findViewById(R.id.switch_iv);
		switchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getController().toggleSos();
			}
		});
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchIv.getLayoutParams();
		// Slightly larger ratios than the torch page, for this layout's switch.
		lp.bottomMargin = (int) (lp1.height * 0.226F);
		lp.height = (int) (lp1.height * 0.116F);
		lp.width = (int) (lp1.width * .123F);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility hints may come before onAttach, when the controller is still null, so both
		// levels are checked.
		if (!isVisibleToUser && getController() != null && getController().getTorchController() != null) {
			if (getController().getTorchController().isSosRunning()) {
				// The busy notice goes out before the runnable that resets both images is handed
				// to runInBackground.
				getController().getTorchController().notifySosBusy(true);
				getController().getTorchController().runInBackground(new Runnable() {
					@Override
					public void run() {
						lightIv.setImageResource(R.drawable.torch_without_light);
						switchIv.setImageResource(R.drawable.ic_switch_off);
					}
				});
			}
		}
	}

	@Subscribe
	public void startSOS(SosStartEvent event) {
		switchIv.setImageResource(R.drawable.ic_switch_on);
	}

	@Subscribe
	public void stopSOS(SosBusyEvent event) {
		lightIv.setImageResource(R.drawable.torch_without_light);
		switchIv.setImageResource(R.drawable.ic_switch_off);
	}

	@Subscribe
	public void onLightFlash(SosStateEvent event) {
		try {
			// Guards drop flash events that arrive before the view exists or after SOS has
			// stopped, so a late event cannot relight the image.
			if (getController() == null || lightIv == null) return;
			if (!getController().getTorchController().isSosRunning()) return;
			if (event.enabled) {
				lightIv.setImageResource(R.drawable.torch_with_light);
			} else {
				lightIv.setImageResource(R.drawable.torch_without_light);
			}
		} catch(Throwable e) {
			e.getMessage();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.soslight_fragment, null);

		return view;
	}
}
