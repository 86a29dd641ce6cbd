/*
 * Resolves a colour resource to its ARGB value and appends it to a list the caller owns.
 */
package app.ui.res.colors;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class AppPrefs {

    /**
     * Adds the colour the resource resolves to.
     */
    public static void addColor(Context context, int colorRes, ArrayList<Integer> colors) {
        colors.add(ContextCompat.getColor(context, colorRes));
    }
}
