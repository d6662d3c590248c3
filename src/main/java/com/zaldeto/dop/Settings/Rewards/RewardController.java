/*
 * Retrofit interface for the badge endpoints, each returning the raw JsonObject reply: all badges
 * for one user, a paged variant, and the trophy and medal lists.
 */
package com.zaldeto.dop.Settings.Rewards;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RewardController {

    @GET("badge/{user_id}/all/get")
    Call<JsonObject> getAllBadgesWithSuccess(@Path("user_id") int user_id);

    @GET("badge/{user_id}/all/{last_badge}/{offset}/get")
    Call<JsonObject> getAllBadgesOffsetWithSuccess(@Path("user_id") int user_id, @Path("last_badge") int last_badge, @Path("offset") int offset);

    @GET("badge/all/trophy/get")
    Call<JsonObject> getAllTrophiesWithSuccess();

    @GET("badge/all/medal/get")
    Call<JsonObject> getAllMedalsWithSuccess();

}
