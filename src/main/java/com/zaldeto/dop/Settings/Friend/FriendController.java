/*
 * Retrofit interface for the friend endpoints, resolved against the base URL of whichever Retrofit
 * instance creates it. Two GETs list following users and friends, and the add, accept, decline and
 * unfollow calls each send a FriendParams as the JSON body; decline uses PUT, while the other
 * writes use POST. Every call yields the raw JsonObject reply.
 */
package com.zaldeto.dop.Settings.Friend;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface FriendController {
    @GET("user/following/get")
    Call<JsonObject> getAllFollowingWithSuccess();

    @GET("user/friends/get")
    Call<JsonObject> getAllFriendsWithSuccess();

    @POST("user/friends/add")
    Call<JsonObject> addFriendWithSuccess(@Body FriendParams friendParams);

    @POST("user/friends/accept")
    Call<JsonObject> acceptFriendWithSuccess(@Body FriendParams friendParams);

    @PUT("user/friends/decline")
    Call<JsonObject> declineFriendWithSuccess(@Body FriendParams decline_params );

    @POST("user/friends/unfollow")
    Call<JsonObject> unfollowFriendWithSuccess(@Body FriendParams friendParams);
}
