/*
 * Starts the star animation of RateAppActivity after the first layout pass. The listener removes
 * itself, waits 600 ms and calls runStarAnimation. In the callback it animates the star at
 * activity.ratingCount and passes a RatingStepRunnable, which steps through the rest.
 */
package app.rating.animation;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.github.dalrarix.RateAppActivity;

public class RatingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RateAppActivity activity;
    public final ImageView firstStarView;
    public final ImageView handleView;
    public final ImageView lastStarView;

    public RatingLayoutListener(RateAppActivity activity, ImageView firstStarView, ImageView handleView, ImageView lastStarView) {
        this.activity = activity;
        this.firstStarView = firstStarView;
        this.handleView = handleView;
        this.lastStarView = lastStarView;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before anything else, so later layout passes do not queue the
        // sequence again.
        this.firstStarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Once laid out, wait briefly, run the intro animation, then start the star sequence
        this.firstStarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RateAppActivity.runStarAnimation(activity, handleView, lastStarView, new Runnable() {
                    @Override
                    public void run() {
                        // The index comes from activity.ratingCount, so the sequence starts
                        // wherever the counter stands. RatingStepRunnable raises it to 1 through
                        // 4, animating each index with itself as the argument. At 4 it raises the
                        // counter to 5, fails the check and resets it to 0.
                        activity.starViews[activity.ratingCount].animateStar(activity.starImages[activity.ratingCount], new RatingStepRunnable(activity));
                    }
                });
            }
        }, 600);
    }
}
