/*
 * Declares Retrofit HTTP endpoints for profiles, similar people, activity, badges, following and
 * unfollowing friends, privacy status, followed branches and follow push notifications. Each
 * method returns an unexecuted Call of raw JsonObject, which the caller must execute or enqueue
 * and then parse.
 */
package com.zaldeto.dop.User;

import com.google.gson.JsonObject;
import com.zaldeto.dop.Settings.SettingsParams;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserController {

    @GET("user/{user_id}/profile")
    Call<JsonObject> getUserProfile (@Path("user_id") int user_id);

    @GET("user/{user_id}/similar/people")
    Call<JsonObject> getSimilarPeople (@Path("user_id") int user_id);

    /**
     * Both ints are sent as query parameters, user_profile_id and limit, on a path that ends with
     * a slash.
     */
    @GET("user/activity/get/user/")
    Call<JsonObject> getUserActivity (@Query("user_profile_id") int user_profile_id, @Query("limit") int limit);

    @GET("badge/{user_id}/all/get")
    Call<JsonObject> getUserBadge (@Path("user_id") int user_id);

    /**
     * Gson serializes UserParams as the body, so the target user's id goes out under the key
     * user_two_id.
     */
    @POST("user/friends/add")
    Call<JsonObject> setFriendFollow(@Body UserParams userParams);

    @POST("user/friends/unfollow")
    Call<JsonObject> setFriendUnfollow(@Body UserParams userParams);

    @POST("user/privacy_status/set")
    Call<JsonObject> setPrivacyStatus (@Body SettingsParams settingsParams);

    @GET("company/branch/{user_id}/following/get")
    Call<JsonObject> getUserConnection (@Path("user_id") int user_id);

    @POST("notification/push/follow")
    Call<JsonObject> sendPushNotification (@Body UserParams userParams);
}
