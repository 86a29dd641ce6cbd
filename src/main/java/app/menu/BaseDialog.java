/*
 * Base for the app's dialogs; every subclass gets the mdialog style.
 */
package app.menu;

import android.app.Dialog;
import android.content.Context;

import com.flashlight.superled.freeflashlight.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.mdialog);
    }


}
