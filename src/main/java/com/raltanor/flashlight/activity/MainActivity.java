/*
 * Hosts three pager pages (flashlight, SOS, stroboscope) and serves as the FlashController they
 * call, routing torch, strobe and SOS requests to a TorchController from EventTracker. The
 * controller is fetched again in onCreate, onResume and after permission results, and onPause
 * drops it unless the stay-on preference is set. When one mode is busy, a switch to another first
 * tells the controller and then runs on the controller's background path. Between onStart and
 * onStop the activity listens on the event bus to keep the screen on and to apply strobe changes;
 * it also toggles the torch on shake.
 */
package com.raltanor.flashlight.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bus.EventChannel;
import app.common.analytics.Analytics;
import app.core.BusProvider;
import app.recommend.RecommendManager;
import app.common.tracking.EventTracker;
import app.device.Preferences;
import app.device.ScreenUtils;
import app.device.ShakeDetector;
import app.flash.BatteryReceiver;
import app.flash.FlashController;
import app.fragment.FlashlightFragment;
import app.fragment.SosFragment;
import app.fragment.StroboscopeFragment;
import app.torch.ApiLevelKt;
import app.torch.FrequencyEvent;
import app.torch.SosStartEvent;
import app.torch.TorchController;
import app.torch.TorchStateEvent;
import shared.recommend.data.prefs.AppUtils;

import com.squareup.otto.Subscribe;

import com.flashlight.superled.freeflashlight.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.raltanor.flashlight.App;
import com.raltanor.flashlight.view.BottomMenuLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements FlashController, ShakeDetector.OnShakeListener {

    public EventChannel eventBus;

    /**
     * Can be null after onPause's background task clears it and until onResume or a permission
     * result fetches it again. The control methods check for null first, and callers of
     * getTorchController must expect null.
     */
    public TorchController controller;
    public FragmentAdapter pagerAdapter;
    public BottomSheetBehavior bottomSheet;
    /**
     * Created in onResume only while the shake preference is on; onPause unregisters it from its
     * sensor manager.
     */
    public ShakeDetector sensorListener;

    /**
     * Registered in onCreate and unregistered in onDestroy, so battery updates last for the
     * activity's whole life.
     */
    public BroadcastReceiver batteryReceiver;
    public IntentFilter batteryFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Analytics mFirebaseAnalytics = Analytics.getInstance(App.appContext);
        mFirebaseAnalytics.logEvent("sendMain", new Bundle());

        ScreenUtils.setTransparentStatusBar(this);

        // torch controller held by EventTracker
        controller = EventTracker.getController();
        eventBus = BusProvider.companion.getBus();

        ViewPager pager = findViewById(R.id.view_pager);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Positions follow the adapter's order: flashlight, SOS, stroboscope. Any other
            // position returns without tracking.
            @Override
            public void onPageSelected(int position) {
                String tab;
                switch (position) {
                    case 0:
                        tab = "flashlight";
                        break;
                    case 1:
                        tab = "soslight";
                        break;
                    case 2:
                        tab = "stroboscope";
                        break;
                    default:
                        return;
                }
                EventTracker.trackTab(tab);
            }
        });

        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
        indicator.setSnap(true);

        ImageView recommendView = findViewById(R.id.ad_imageview);
        recommendView.setImageResource(R.drawable.ad_animation_list);
        if (recommendView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) recommendView.getDrawable()).start();
        }

        final BottomMenuLayout menulayout = findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(menulayout);

        // The peek height and the menu's top strip get the same height, so the collapsed sheet
        // shows exactly that strip.
        final int toolbarHeight = getToolbarHeight();
        bottomSheet.setPeekHeight(toolbarHeight, true);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) findViewById(R.id.menu_top_layout).getLayoutParams();
        topParams.height = toolbarHeight;
        bottomSheet.addBottomSheetCallback(new BottomMenuLayout.SheetCallback(menulayout));
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        menulayout.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // The notification is refreshed with the current torch state only when the notification
        // preference is on.
        if (Preferences.INSTANCE.isNotification()) {
            EventTracker.updateNotification(App.appContext, EventTracker.getController().isTorchOn());
        }

        batteryReceiver = new BatteryReceiver(this);
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);

        // This is the same view as above. Its image is replaced with the next recommend icon, and
        // the animation starts again only if that icon is an AnimationDrawable.
        ImageView recommendButton = findViewById(R.id.ad_imageview);
        recommendButton.setImageResource(RecommendManager.getInstance().nextIcon());
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores -1 under "set_icon_time" in the "recommend" preferences that App opened,
                // before the dialog is shown.
                AppUtils.prefs.edit().putLong("set_icon_time", -1L).apply();
                RecommendManager.getInstance().showDialog(MainActivity.this);
            }
        });
        if (recommendButton.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) recommendButton.getDrawable()).start();
        }
    }

    /**
     * From Lollipop on, the status bar height is added. For example, a 56 px action bar and a 24
     * px status bar give 80 px; below Lollipop the result stays 56.
     */
    private int getToolbarHeight() {
        int toolbarHeight = ScreenUtils.getActionBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarHeight = ScreenUtils.getActionBarHeight(this) + ScreenUtils.getStatusBarHeight();
        }
        return toolbarHeight;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller is released here as well as in onPause, so destruction without a prior
        // stay-on pause still releases it.
        EventTracker.release();
        // Unregistering a receiver that is not registered throws. Any throwable is swallowed so
        // that destruction goes on.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sensorListener != null) {
            sensorListener.sensorManager.unregisterListener(sensorListener);
        }

        // With stay-on set, the light keeps running while paused. Otherwise SOS and strobe are
        // stopped and the controller is dropped.
        if (!Preferences.INSTANCE.isStayOn()) {
            // This final copy lets the task compare against the controller that was current at
            // pause time.
            final TorchController controller = this.controller;
            if (controller != null) {
                // Stops SOS and strobe only on added fragments, then drops the controller;
                // this runs on the controller's background path, so the field is cleared after the
                // stop calls.
                controller.runInBackground(new Runnable() {
                    @Override
                    public void run() {

                        if (pagerAdapter != null) {
                            for (Fragment fragment : pagerAdapter.fragments) {
                                if (!fragment.isAdded()) {
                                    continue;
                                }
                                if (fragment instanceof SosFragment) {
                                    ((SosFragment) fragment).stopSOS(null);
                                }

                                if (fragment instanceof StroboscopeFragment) {
                                    ((StroboscopeFragment) fragment).stopStroboscope(null);
                                }
                            }
                        }

                        // onResume may already have set a new controller, which stays.
                        if (MainActivity.this.controller == controller) {
                            MainActivity.this.controller = null;
                        }
                    }
                });
                // Runs straight after queueing, without waiting for the background stop task.
                EventTracker.release();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        controller = EventTracker.getController();
        // A new detector is made on each resume while shaking is on. When shaking is off, any
        // earlier detector stays in the field; onPause still unregisters it.
        if (Preferences.INSTANCE.isShake()) {
            sensorListener = new ShakeDetector(App.appContext);
            sensorListener.onShakeListener = this;
        }
    }

    @Subscribe
    public void stateChangedEvent(TorchStateEvent event) {
        // The screen stays awake only while the torch is lit.
        if (event.enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Subscribe
    public void startSOS(SosStartEvent event) {
    }

    @Subscribe
    public void stroboscopeChange(FrequencyEvent event) {
        // Same mapping as getFrequency: 1000 minus frequency × 100. For example, 5 gives 1000 −
        // 500 = 500, and 10 gives 0.
        long frequency = 1000L - (long) (event.frequency * 1000 * 0.1F);

        if (controller != null) {
            controller.frequency = frequency;
        }
    }

    /**
     * From Marshmallow on, asks for the camera permission when it is missing and returns true so
     * callers stop until the answer comes; otherwise returns false and callers go on.
     */
    public final boolean requestCameraPermission(int requestCode) {
        // Below Marshmallow this always returns false, so callers go on without asking.
        if (ApiLevelKt.isMarshmallow()) {
            if (ContextCompat.checkSelfPermission(App.appContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, requestCode);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShake() {
        // A shake only toggles the plain torch. It is ignored with no controller, while finishing,
        // or while strobe or SOS runs.
        if (controller == null || isFinishing()) {
            return;
        }

        if (controller.isStrobing()) {
            return;
        }

        if (controller.isSosRunning()) {
            return;
        }

        controller.toggle();
    }

    @Override
    public TorchController getTorchController() {
        return controller;
    }

    @Override
    public void toggleTorch() {
        if (controller == null) {
            return;
        }

        // Unlike a shake, a tap during strobe or SOS tells the controller it is busy (true) and
        // then toggles on its background path.
        if (controller.isStrobing()) {
            controller.notifyStrobeBusy(true);
            controller.runInBackground(new Runnable() {
                @Override
                public void run() {
                    controller.toggle();
                }
            });
            return;
        }

        if (controller.isSosRunning()) {
            controller.notifySosBusy(true);
            controller.runInBackground(new Runnable() {
                @Override
                public void run() {
                    controller.toggle();
                }
            });
            return;
        }

        controller.toggle();
    }

    /**
     * Starts the strobe at the stored frequency. If request 102 asks for the permission, a grant
     * comes back through onRequestPermissionsResult, which calls this method again.
     */
    @Override
    public void resumeLight() {
        if (controller == null) {
            return;
        }

        // request code of the stroboscope
        if (requestCameraPermission(102)) {
            return;
        }

        // During SOS the controller is told it is busy (false), and the strobe starts on its
        // background path. The frequency is set before startStrobe so the strobe starts at the
        // stored rate.
        if (controller.isSosRunning()) {
            controller.notifySosBusy(false);
            controller.runInBackground(new Runnable() {
                @Override
                public void run() {
                    controller.frequency = getFrequency();
                    controller.startStrobe();
                }
            });
        } else {
            controller.frequency = getFrequency();
            controller.startStrobe();
        }
    }

    /**
     * Mirrors resumeLight for SOS: request 101 and a grant re-enter here, and a running strobe is
     * handed off through the background path before startSos.
     */
    @Override
    public void toggleSos() {
        if (controller == null) {
            return;
        }
        // request code of the SOS light
        if (requestCameraPermission(101)) {
            return;
        }

        if (controller.isStrobing()) {
            controller.notifyStrobeBusy(false);
            controller.runInBackground(new Runnable() {
                @Override
                public void run() {
                    controller.startSos();
                }
            });
        } else {
            controller.startSos();
        }
    }

    /**
     * For example, a stored value of 3 gives 1000 − 300 = 700.
     */
    private long getFrequency() {
        return 1000L - (long) (Preferences.INSTANCE.getStroboscope() * 1000 * 0.1F);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pause for the permission dialog may have dropped the controller, and this comes
        // before onResume.
        controller = EventTracker.getController();

        // Any handled request code without a grant shows the permission toast; other codes
        // return silently.
        boolean permissionGranted = false;
        // Only grantResults[0] is checked because each request asks for the camera permission
        // alone. An empty result counts as denied.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    toggleSos();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    resumeLight();
                }
                break;
            default:
                return;
        }
        if (!permissionGranted) {
            ScreenUtils.showShortToast(getString(R.string.camera_permission));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back collapses an expanded menu sheet and consumes the key; in any other state the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // register event bus
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister
        eventBus.unregister(this);
    }

    /**
     * All three fragments are made once, with the adapter, and kept in this list. getItem returns
     * these same objects, and onPause walks the list to stop SOS and strobe.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        public ArrayList<Fragment> fragments = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);

            fragments.add(new FlashlightFragment());
            fragments.add(new SosFragment());
            fragments.add(new StroboscopeFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
