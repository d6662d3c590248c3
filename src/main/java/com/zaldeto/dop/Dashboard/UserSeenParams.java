/*
 * Gson request body for the seen report, serialized under the keys coupon_id, latitude and
 * longitude.
 */
package com.zaldeto.dop.Dashboard;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class UserSeenParams {
    @SerializedName("coupon_id")
    private int coupon_id;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    /**
     * location must not be null; its two coordinates are copied at construction.
     */
    public UserSeenParams(int coupon_id, LatLng location) {
        this.coupon_id = coupon_id;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
    }
}
