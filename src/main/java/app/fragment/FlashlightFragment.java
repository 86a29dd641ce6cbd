/*
 * Draws the torch page: it sizes the torch image and switch from the screen height, lets the
 * switch toggle the torch through the host controller, and redraws both images when a
 * TorchStateEvent arrives on the bus.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.common.tracking.EventTracker;
import app.device.Preferences;
import app.device.ScreenUtils;
import app.torch.TorchStateEvent;

import com.flashlight.superled.freeflashlight.R;
import com.squareup.otto.Subscribe;
import com.raltanor.flashlight.App;

public class FlashlightFragment extends BaseFlashFragment {

	public ImageView lightIv;
	public ImageView switchIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.flashlight_fragment, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		lightIv = view.findViewById(R.id.light_iv);
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) lightIv.getLayoutParams();
		// Image height is the real screen height minus the navigation bar and 60 dp, and width
		// keeps a 0.562 ratio; for example 2400 px with no bar and 60 dp = 180 px gives 2220 by
		// 1247.
		lp1.height = ScreenUtils.getRealHeight() - ScreenUtils.getVirtualBarHeight(getActivity()) - ScreenUtils.dp2px(60);
		lp1.width = (int) (lp1.height * 0.562);

		switchIv = view.findViewById(R.id.switch_iv);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) switchIv.getLayoutParams();
		// Switch placement scales with the image: with the 2220 by 1247 example, bottom margin
		// 490, height 248 and width 129.
		lp.bottomMargin = (int) (lp1.height * 0.221F);
		lp.height = (int) (lp1.height * 0.112F);
		lp.width = (int) (lp1.width * .104F);

		switchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The images are not changed here; they follow the TorchStateEvent.
				getController().toggleTorch();
			}
		});
		// With auto-on set and the torch off, the torch is toggled at once and the UI follows
		// through the state event; otherwise the current state is drawn directly.
		if (Preferences.INSTANCE.isAutoOn() && !getController().getTorchController().isTorchOn()) {
			getController().toggleTorch();
		} else if (getController().getTorchController().isTorchOn()) {
			switchIv.setImageResource(R.drawable.toggle_on);
			lightIv.setImageResource(R.drawable.torch_with_light);
		}
	}

	@Subscribe
	public void stateChangedEvent(TorchStateEvent event) {
		// Both branches draw the new state first and only then return early when notifications are
		// off in Preferences.
		if (event.enabled) {
			switchIv.setImageResource(R.drawable.toggle_on);
			lightIv.setImageResource(R.drawable.torch_with_light);
			if (!Preferences.INSTANCE.isNotification()) {
				return;
			}
			EventTracker.updateNotification(App.appContext, true);
		} else {
			switchIv.setImageResource(R.drawable.toggle_off);
			lightIv.setImageResource(R.drawable.torch_without_light);
			if (!Preferences.INSTANCE.isNotification()) {
				return;
			}
			EventTracker.updateNotification(App.appContext, false);
		}
	}
}
