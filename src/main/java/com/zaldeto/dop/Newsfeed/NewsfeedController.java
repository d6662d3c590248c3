/*
 * Declares the Retrofit endpoints, relative to the base URL: a GET for the first feed page, and
 * POSTs with a NewsfeedParams body that like an entry or fetch the next page.
 */
package com.zaldeto.dop.Newsfeed;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Interface for the Newsfeed controller.
 */

public interface NewsfeedController {

    @GET("coupon/used/get/user")
    Call<JsonObject> getAllFriendsTakingCouponsWithSuccess();

    @POST("coupon/used/like")
    Call<JsonObject> likeFriendActivityWithSuccess(@Body NewsfeedParams newsfeedParams);

    @POST("coupon/used/get/user/offset")
    Call<JsonObject> getAllFriendsTakingCouponsOffsetWithSuccess(@Body NewsfeedParams newsfeedParams);

}
