/*
 * Shows a five-star rating screen and reports its outcome to a static RatingCallback. onCreate
 * inflates the layout and resolves the theme's close-transition animations. It fills the title and
 * description from intent extras, using a formatted default title when none is given. It collects
 * the five star images and star views into arrays with matching indexes, and passes star images
 * one and five plus the handle icon to a layout listener. animateStarTo flies a star image to a
 * target view and fades it out. The rating handlers report reject or five stars and close without
 * the custom transition; the five-star handler also opens the store listing and bumps a stored
 * counter.
 */
package com.github.dalrarix;

import app.rating.res.DrawableIds;
import app.rating.res.LayoutIds;
import app.rating.res.StringIds;
import app.rating.res.ViewIds;
import app.rating.animation.RatingLayoutListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RateAppActivity extends Activity {

    /**
     * Holds only the most recent star flight, which is the one onDestroy cancels.
     */
    public AnimatorSet animatorSet;
    public String title;
    public String description;
    public int enterAnimRes;
    public int exitAnimRes;
    /**
     * When true, finish applies the theme's close transition; both rating handlers clear it before
     * finishing.
     */
    public boolean animateOnFinish = true;

    public ImageView[] starImages = new ImageView[5];
    public StarViewContent[] starViews = new StarViewContent[5];
    public int ratingCount = 0;

    public interface RatingCallback {
        void onFiveStar();

        void onReject();
    }
    /**
     * Static, so it is shared by all instances; onDestroy clears it.
     */
    public static RatingCallback sCallback;
    public static boolean alwaysShow;
    /**
     * Base for the value openStore writes; it is not re-read from preferences here.
     */
    public static int recommendTotalCount;

    public void openStore() {
        // The Play Store app is tried first, through a market URI pinned to its package. If
        // nothing resolves that, the web listing is tried, and if neither resolves, nothing
        // starts.
        try {
            String packageName = getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                    "market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id="
                                + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This runs even when starting the store failed or threw. Example: with
        // recommendTotalCount at 2, recommend_count becomes 3.
        int count = recommendTotalCount;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("recommend_count", count + 1);
        editor.apply();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_rating);

        // Reads the theme's window animation style, then that style's close enter and exit
        // animations. Either id is 0 when the attribute is missing, and finish passes it on
        // unchanged.
        TypedArray typedArray = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        typedArray = getTheme().obtainStyledAttributes(
                windowAnimationStyleId,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        enterAnimRes = typedArray.getResourceId(0, 0);
        exitAnimRes = typedArray.getResourceId(1, 0);
        typedArray.recycle();

        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            description = getIntent().getStringExtra("description");
        }

        TextView titleTv = findViewById(ViewIds.title_tv);
        // An empty or missing title extra falls back to the rating_title format filled with the
        // app name; the description keeps its layout text unless an extra is given.
        titleTv.setText(TextUtils.isEmpty(title) ? String.format(getString(StringIds.rating_title), getString(StringIds.app_name)) : title);

        TextView descriptionTv = findViewById(ViewIds.description_tv);
        if (!TextUtils.isEmpty(description)) {
            descriptionTv.setText(description);
        }

        ImageView starIv1 = findViewById(ViewIds.star_iv1);
        StarViewContent star1 = findViewById(ViewIds.star1);
        starImages[0] = starIv1;
        starViews[0] = star1;

        ImageView starIv2 = findViewById(ViewIds.star_iv2);
        StarViewContent star2 = findViewById(ViewIds.star2);
        starImages[1] = starIv2;
        starViews[1] = star2;

        ImageView starIv3 = findViewById(ViewIds.star_iv3);
        StarViewContent star3 = findViewById(ViewIds.star3);
        starImages[2] = starIv3;
        starViews[2] = star3;

        ImageView starIv4 = findViewById(ViewIds.star_iv4);
        StarViewContent star4 = findViewById(ViewIds.star4);
        starImages[3] = starIv4;
        starViews[3] = star4;

        ImageView starIv5 = findViewById(ViewIds.star_iv5);
        StarViewContent star5 = findViewById(ViewIds.star5);
        starImages[4] = starIv5;
        starViews[4] = star5;

        ImageView handleIconIv = findViewById(ViewIds.handle_icon_iv);
        starIv1.getViewTreeObserver().addOnGlobalLayoutListener(new RatingLayoutListener(this, starIv1, handleIconIv, starIv5));

        findViewById(ViewIds.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Assumes every array slot was filled in onCreate. Each star view's animation is stopped
        // and each image gets the default star drawable back before the flight is cancelled.
        for (StarViewContent starView : starViews) {
            starView.stopAnimation();
        }
        for (ImageView starImage : starImages) {
            starImage.setImageResource(DrawableIds.ic_rating_star);
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        super.onDestroy();
        // Cleared after super.onDestroy, so a later instance reports to nothing until a new
        // callback is set.
        sCallback = null;
    }

    /**
     * Static entry point that forwards to animateStarTo on the given activity.
     */
    public static void runStarAnimation(final RateAppActivity activity, final ImageView starView, final View targetView, final Runnable onAnimationEnd) {
        activity.animateStarTo(starView, targetView, onAnimationEnd);
    }

    public final void animateStarTo(final ImageView starView, final View targetView, final Runnable onAnimationEnd) {
        // Filled by getLocationInWindow with the target's position in window coordinates.
        final int[] location = {0, 0};
        targetView.getLocationInWindow(location);

        ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(starView, "x", starView.getX(), location[0]);
        transXAnimator.setDuration(200);

        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(starView, "y", starView.getY(), location[1]);
        transYAnimator.setDuration(200);

        // The fade begins once the 200 ms move ends, so the set lasts 400 ms and ends only after
        // the star has reached the target and vanished.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(starView, "alpha", 1, 0);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(200);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(transXAnimator, transYAnimator, alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Android's cancel also ends the set, so this runnable runs too when onDestroy
                // cancels the flight.
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so it replaces the closing transition with the theme's
        // close animations.
        if (animateOnFinish) {
            overridePendingTransition(enterAnimRes, exitAnimRes);
        }
    }

    public void onDismissButtonClicked(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finish so the close transition applies; returning true stops the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onRatingButton1to4Clicked(View view) {
        if (sCallback != null) {
            sCallback.onReject();
        }
        animateOnFinish = false;
        finish();
    }

    public void onRatingButtonClicked(View view) {
        if (sCallback != null) {
            sCallback.onFiveStar();
        }
        animateOnFinish = false;
        finish();
        // openStore runs after finish is requested; its intents carry FLAG_ACTIVITY_NEW_TASK, and
        // the counter is written either way.
        openStore();
    }

}
