/*
 * Declares the Retrofit endpoints the dashboard reads: top branches, trending coupons, coupons
 * close to expiry, and coupons near a location. Each call hands back the raw JSON body for the
 * caller to unpack.
 */
package com.zaldeto.dop.Dashboard;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DashboardController {
    @GET("company/branch/dashboard")
    Call<JsonObject> getTopBranches();

    @GET("coupon/trending/get")
    Call<JsonObject> getTrendingCoupons();

    @GET("coupon/almost/expired/get")
    Call<JsonObject> getToExpireCoupons();

    /**
     * All three query values go out as strings, so the caller formats the coordinates and the
     * radius.
     */
    @GET("coupon/nearest/get/")
    Call<JsonObject> getNearestCoupons(@Query("latitude") String latitude,
                                       @Query("longitude") String longitude,
                                       @Query("radio") String radio);
}
