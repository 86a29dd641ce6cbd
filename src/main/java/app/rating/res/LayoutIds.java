/*
 * Re-exports the rating screen's layout id from the app's R.
 */
package app.rating.res;

import com.flashlight.superled.freeflashlight.R;

public final class LayoutIds {
    public static final int activity_rating = R.layout.activity_rating;
}
