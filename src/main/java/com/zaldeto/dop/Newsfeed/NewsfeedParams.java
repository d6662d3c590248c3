/*
 * The Gson request body. One constructor fills offset and used_date for paging, and the other
 * fills date and clients_coupon_id for likes. The unset Strings stay null and the default Gson
 * leaves them out, but the unset ints are still sent as 0.
 */
package com.zaldeto.dop.Newsfeed;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters to send to the API
 */

public class NewsfeedParams {
    @SerializedName("used_date") String used_date;
    @SerializedName("offset") int offset;
    @SerializedName("date") String date;
    @SerializedName("clients_coupon_id") int clients_coupon_id;

    NewsfeedParams(int offset, String used_date) {
        this.offset = offset;
        this.used_date = used_date;
    }

    NewsfeedParams(String date, int clients_coupon_id) {
        this.clients_coupon_id = clients_coupon_id;
        this.date = date;
    }
}
