/*
 * Request body for the coupon/report endpoint: a branch and coupon id plus four problem flags,
 * written by Gson under the keys named in each SerializedName.
 */
package com.zaldeto.dop.ExchangeQR;

import com.google.gson.annotations.SerializedName;

public class ReportParams {

    @SerializedName("branch_id")
    private int branch_id;

    @SerializedName("coupon_id")
    private int coupon_id;

    @SerializedName("branch_indiference")
    private boolean branch_indiference;

    @SerializedName("camera_broken")
    private boolean camera_broken;

    @SerializedName("app_broken")
    private boolean app_broken;

    @SerializedName("qr_lost")
    private boolean qr_lost;

    /**
     * The fields are only set here and have no getters; Gson reads them through reflection when it
     * builds the body.
     */
    public ReportParams(int branch_id, int coupon_id, boolean branch_indiference, boolean camera_broken, boolean app_broken, boolean qr_lost){
        this.branch_id = branch_id;
        this.coupon_id = coupon_id;

        this.branch_indiference = branch_indiference;
        this.camera_broken = camera_broken;
        this.app_broken = app_broken;
        this.qr_lost = qr_lost;

    }

}
