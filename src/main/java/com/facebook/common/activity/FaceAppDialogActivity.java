package com.facebook.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import a.d.g0.f.a.j.RecommendBean;
import shared.recommend.data.prefs.AppUtils;

import com.bumptech.glide.Glide;
import com.facebook.common.activity.view.StarView;
import com.flashlight.superled.freeflashlight.R;

/**
 * Shows one recommended app over falling stars, with a button to its store page.
 */
public class FaceAppDialogActivity extends Activity {
    public static final String EXTRA_BEAN = "recommend_bean";
    /**
     * How many stars fall behind the dialog.
     */
    public static final int STAR_COUNT = 20;

    public RecommendBean bean;
    public StarView starView;

    public static void start(Activity activity, RecommendBean bean) {
        activity.startActivity(new Intent(activity, FaceAppDialogActivity.class).putExtra(EXTRA_BEAN, bean));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_app_dialog);

        starView = findViewById(R.id.star_view);
        // After the first layout, so the stars spread across the view's width.
        starView.post(new Runnable() {
            @Override
            public void run() {
                // Stars are added and started only when the StarView already has its animator;
                // otherwise the view stays empty.
                if (starView.animator != null) {
                    starView.addStars(STAR_COUNT);
                    starView.start();
                }
            }
        });

        bean = (RecommendBean) getIntent().getSerializableExtra(EXTRA_BEAN);
        TextView titleView = findViewById(R.id.recommend_title);
        View installButton = findViewById(R.id.install_button);
        if (bean == null) {
            titleView.setText(R.string.recommend_empty);
            installButton.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(bean.icon_url).into((ImageView) findViewById(R.id.recommend_icon));
            titleView.setText(bean.title);
            ((TextView) findViewById(R.id.recommend_description)).setText(bean.description);
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.prefs.edit().putBoolean(bean.package_name + "click", false).apply();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bean.package_name));
                    // The store page opens in its own task, separate from this dialog's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                    finish();
                }
            });
        }
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        starView.release();
        super.onDestroy();
    }
}
