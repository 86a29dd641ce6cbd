/*
 * Constants that mirror view ids of the rating layout from the app's R: a title and description
 * text, two sets of five star ids, a handle icon and a close button.
 */
package app.rating.res;

import com.flashlight.superled.freeflashlight.R;

public final class ViewIds {
    public static final int title_tv = R.id.title_tv;
    public static final int description_tv = R.id.description_tv;
    public static final int star_iv1 = R.id.star_iv1;
    public static final int star_iv2 = R.id.star_iv2;
    public static final int star_iv3 = R.id.star_iv3;
    public static final int star_iv4 = R.id.star_iv4;
    public static final int star_iv5 = R.id.star_iv5;
    /**
     * The second set of five, with ids distinct from star_iv1 to star_iv5.
     */
    public static final int star1 = R.id.star1;
    public static final int star2 = R.id.star2;
    public static final int star3 = R.id.star3;
    public static final int star4 = R.id.star4;
    public static final int star5 = R.id.star5;
    public static final int handle_icon_iv = R.id.handle_icon_iv;
    public static final int close_iv = R.id.close_iv;
}
