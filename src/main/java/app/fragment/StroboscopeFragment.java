/*
 * Draws the strobe page: sizes the torch image, seek bar and progress image from the screen
 * height, posts a FrequencyEvent for each speed change and saves the speed when paused. It mirrors
 * flashes while strobing and resumes or stops the light as the page is shown or hidden.
 */
package app.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.core.BusProvider;
import app.device.Preferences;
import app.device.ScreenUtils;
import app.torch.FrequencyEvent;
import app.torch.SosBusyEvent;
import app.torch.SosStateEvent;

import com.flashlight.superled.freeflashlight.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;

public class StroboscopeFragment extends BaseFlashFragment {

	/**
	 * Last seek bar progress; restored from Preferences at view creation and written back in
	 * onPause.
	 */
	public int speed;
	public ImageView lightIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stroboscope_fragment, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		lightIv = view.findViewById(R.id.light_iv);

		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) lightIv.getLayoutParams();
		lp1.height = ScreenUtils.getRealHeight() - ScreenUtils.getVirtualBarHeight(getActivity()) - ScreenUtils.dp2px(60);
		lp1.width = (int) (lp1.height * 0.562);

		SeekBar seekBar = view.findViewById(R.id.seekbar);
		final int progress = Preferences.INSTANCE.getStroboscope();
		// The restored value is set before the listener is attached, so it posts no
		// FrequencyEvent.
		seekBar.setProgress(progress);
		speed = progress;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				speed = progress;
				// Each change, by the user or by code, is posted on the shared bus.
				BusProvider.companion.getBus().post(new FrequencyEvent(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Thumb is scaled to 30 by 16 dp.
		seekBar.setThumb(createScaledDrawable(getActivity(), R.drawable.slider_button_horizontal, ScreenUtils.dp2px(30), ScreenUtils.dp2px(16)));

		FrameLayout strobeFrame = view.findViewById(R.id.stro_frame);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) strobeFrame.getLayoutParams();
		// With an image height of 2220, the frame sits 288 px up and the bar is 612 px tall.
		lp.bottomMargin = (int) (lp1.height * 0.13F);

		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
		lp3.height = (int) (lp1.height * 0.276F);
		seekBar.setMinimumHeight((int) (lp1.width * 0.056F));
		int i = (int) (lp1.width * 0.056F);
		// limit the bar thickness through the hidden ProgressBar field
		try {
			// Three superclass steps up from the VerticalSeekBar (SeekBar, AbsSeekBar) reach
			// ProgressBar, which declares mMaxHeight.
			Field mMaxHeight = seekBar.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
			mMaxHeight.setAccessible(true);
			mMaxHeight.set(seekBar, i);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ImageView progressIv = view.findViewById(R.id.progress_iv);
		FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) progressIv.getLayoutParams();
		lp4.height = (int) (lp1.height * 0.222F);
		// Progress image: height 22.2% of the image height, width 3.4% and right margin 5.1% of
		// the image width.
		lp4.width = (int) (lp1.width * .034F);
		lp4.rightMargin = (int) (lp1.width * .051F);
		// The end margin copies the right margin, so both directions get the same spacing.
		lp4.setMarginEnd(lp4.rightMargin);
	}

	/**
	 * Decodes the resource, scales it to the given pixel size and wraps it in a drawable for the
	 * activity's resources.
	 */
	public BitmapDrawable createScaledDrawable(Activity context, int resId, int width, int height){
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), newBitmap);
		// A bitmap without density gets the display density, so drawing does not rescale the
		// chosen pixel size.
		if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
			bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
		}
		return bitmapDrawable;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if (getController() == null) {
				return;
			}
			if (isVisibleToUser) {
				// Becoming visible asks the host to resume the light.
				getController().resumeLight();
			} else if (getController().getTorchController() != null){
				if (getController().getTorchController().isStrobing()) {
					// Hidden while strobing: the busy notice goes out, then a runnable that blanks
					// the image is handed to runInBackground.
					getController().getTorchController().notifyStrobeBusy(true);
					getController().getTorchController().runInBackground(new Runnable() {
						@Override
						public void run() {
							if (lightIv != null) lightIv.setImageResource(R.drawable.torch_without_light);
						}
					});
				}
			}
		} catch (Throwable e) {
			// Failures are swallowed so paging is not interrupted.
			e.getMessage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on each pause keeps the chosen speed for the next view creation.
		Preferences.INSTANCE.setStroboscope(speed);
	}

	@Subscribe
	public void stopStroboscope(SosBusyEvent event) {
		if (lightIv != null) lightIv.setImageResource(R.drawable.torch_without_light);
	}



	@Subscribe
	public void onLightFlash(SosStateEvent event) {
		if (getController() == null || lightIv == null) return;
		// Flashes are drawn only while the torch controller reports strobing.
		if (!getController().getTorchController().isStrobing()) return;
		if (event.enabled) {
			lightIv.setImageResource(R.drawable.torch_with_light);
		} else {
			lightIv.setImageResource(R.drawable.torch_without_light);
		}
	}
}
