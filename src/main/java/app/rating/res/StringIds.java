/*
 * Re-exports the rating screen's string ids from the app's R.
 */
package app.rating.res;

import com.flashlight.superled.freeflashlight.R;

public final class StringIds {
    public static final int rating_title = R.string.rating_title;
    public static final int app_name = R.string.app_name;
}
