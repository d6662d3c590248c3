/*
 * Serialises into the request body for the offset and like endpoints. Each constructor sets only
 * its own fields, so coupon_id is still sent as 0 with an offset, and a null start_date is omitted
 * by default Gson.
 */
package com.zaldeto.dop.Campaign;

import com.google.gson.annotations.SerializedName;

public class CouponParams {



    public CouponParams(int offset, String start_date) {
        this.offset = offset;
        this.start_date = start_date;
    }

    @SerializedName("coupon_id")
    int coupon_id;

    @SerializedName("offset")
    int offset;
    @SerializedName("start_date")
    String start_date;

    public CouponParams(int couponId) {
        this.coupon_id = couponId;
    }
}
