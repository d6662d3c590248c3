/*
 * Immutable event holding a coupon id, a type and a status; the one-argument constructor fills
 * only type, with coupon_id 0 and status false.
 */
package com.zaldeto.dop.Utilities;

public class Events {

    public final int coupon_id;
    public final String type;
    public final boolean status;

    public Events(int coupon_id, String type, boolean status) {
        this.coupon_id = coupon_id;
        this.type = type;
        this.status = status;
    }

    public Events(String search_type) {
        this.type = search_type;
        coupon_id = 0;
        status = false;
    }
}
