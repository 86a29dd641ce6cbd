package app.rating.animation;

import com.github.dalrarix.RateAppActivity;

/**
 * One step of the star sequence. The same instance is passed back as the end callback, so the
 * chain runs once per star.
 */
public class RatingStepRunnable implements Runnable {
    public final RateAppActivity activity;

    public RatingStepRunnable(RateAppActivity activity) {
        this.activity = activity;
    }

    // Animates the next of the five stars in turn, then resets the counter
    @Override
    public void run() {
        // The counter is raised before the check. Starting from 0, stars 1 to 4 animate here, and
        // star 0 was started by the caller.
        activity.ratingCount++;
        // The bound 5 assumes starViews and starImages hold at least five entries each. Fewer
        // entries would cause an ArrayIndexOutOfBoundsException.
        if (activity.ratingCount < 5) {
            activity.starViews[activity.ratingCount].animateStar(activity.starImages[activity.ratingCount], this);
            return;
        }
        // Resetting to 0 lets the whole sequence run again from the first star.
        activity.ratingCount = 0;
    }
}
