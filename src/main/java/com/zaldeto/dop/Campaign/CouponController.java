/*
 * Declares the Retrofit endpoints for coupons and loyalty programs. Each method returns an
 * unexecuted Call, which the caller runs or enqueues to get a raw JsonObject; the body types are
 * serialised from CouponParams or UserSeenParams.
 */
package com.zaldeto.dop.Campaign;

import com.google.gson.JsonObject;
import com.zaldeto.dop.Dashboard.UserSeenParams;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CouponController {
    @GET("coupon/all/for/user/get/")
    Call<JsonObject> getAllCoupons(@Query("limit") int limit);

    /**
     * Paging request: the body is a CouponParams built with an offset and a start_date.
     */
    @POST("coupon/all/for/user/offset/get")
    Call<JsonObject> getAllCouponsOffset(@Body CouponParams params);

    @GET("loyalty/all/get")
    Call<JsonObject> getLoaylty(@Query("limit") int limit);

    @POST("coupon/like")
    Call<JsonObject> likeCoupon(@Body CouponParams userLikeParams);

    @POST("coupon/view")
    Call<JsonObject> setLocationView(@Body UserSeenParams userSeenParams);

    /**
     * The coupon_id argument replaces the {coupon_id} segment of the path.
     */
    @GET("coupon/available/{coupon_id}")
    Call<JsonObject> getAvailablesCoupons(@Path("coupon_id") int coupon_id);
}
