package com.zaldeto.dop.Campaign;

import android.app.Dialog;
import android.widget.TextView;


import org.robolectric.shadows.ShadowDialog;

/* Helpers of the dashboard, coupon dialog, promotions and loyalty tests (data file data/coupons.json) */
public final class Coupons {

    public static final String DATA = "src/test/resources/data/coupons.json";

    private Coupons() {
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
