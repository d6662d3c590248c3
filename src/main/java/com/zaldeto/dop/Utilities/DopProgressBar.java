/*
 * Indeterminate progress bar built in code and tinted with Utilities.dopColor where the platform
 * allows it.
 */
package com.zaldeto.dop.Utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.widget.ProgressBar;

public class DopProgressBar extends ProgressBar {

    public DopProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
        // The tint setters exist only from Lollipop (API 21), so older devices keep the default
        // spinner color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setProgressTintMode(PorterDuff.Mode.SRC_IN);
            setIndeterminateTintList(ColorStateList.valueOf(Utilities.dopColor));
        }
    }
}
