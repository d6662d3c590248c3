/*
 * Retrofit endpoints: each POSTs its parameter object as a Gson JSON body and returns the raw
 * JsonObject reply.
 */
package com.zaldeto.dop.ExchangeQR;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReadQRController {
    @POST("coupon/user/redeem")
    Call<JsonObject> redeemQR(@Body QRParams params);

    @POST("coupon/user/redeem/by/location")
    Call<JsonObject> redeemQRLocation(@Body QRParams params);

    /**
     * Takes ReportParams, the problem flags chosen by the user.
     */
    @POST("coupon/report")
    Call<JsonObject> sendReport(@Body ReportParams params);

    @POST("coupon/user/privacy")
    Call<JsonObject> setActivityPrivacy(@Body QRParams params);
}
